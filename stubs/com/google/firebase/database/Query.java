// Stand-in for com.google.firebase.database.Query: a location of the in-memory database that
// listeners can watch (see FirebaseDatabase for when they fire).
package com.google.firebase.database;

import java.util.List;

/**
 * Real Query can also sort, filter and limit (orderByChild, limitToFirst and the like); this one
 * always watches the whole location.
 */
public class Query {
    final FirebaseDatabase database;
    final List<String> path;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** Called now with the current data and again after every change at or below this location. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener, false);
        return listener;
    }

    /** Called once with the current data. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    /** The whole tree is always in memory, so there is nothing to keep or drop. */
    public void keepSynced(boolean keepSynced) {
    }
}
