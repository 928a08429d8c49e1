// Stand-in for com.google.firebase.appindexing.builders.Actions (Firebase App Indexing): ready-made
// actions.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public final class Actions {

    private Actions() {
    }

    /** The user viewing the page with this name and URL. */
    public static Action newView(String name, String url) {
        return new Action.Builder(Action.Builder.VIEW_ACTION).setObject(name, url).build();
    }
}
