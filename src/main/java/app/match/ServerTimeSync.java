/*
 * Tracks the offset between the local clock and the Firebase Realtime Database server clock by
 * listening on the .info/serverTimeOffset path. startSync attaches the listener once; each update
 * overwrites serverOffset, and the first update also records the server-adjusted current time.
 * removeListener detaches the listener and clears the reference so startSync can attach again.
 * stopSync takes the whole database offline but keeps the reference, so a later startSync does
 * nothing.
 */
package app.match;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ServerTimeSync {

    private static final ServerTimeSync instance = new ServerTimeSync();
    private DatabaseReference syncRef;
    private long serverOffset;
    private long firstServerTime;

    // Stores the server clock offset and, once, the server-adjusted current time
    private final class TimeOffsetListener implements ValueEventListener {
        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.w("###", "Server time sync cancelled");
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // A null value is skipped and the previous offset kept. The offset is in milliseconds
            // added to the local clock, so local 1000 with offset 250 records 1250.
            if (snapshot.getValue() != null) {
                serverOffset = snapshot.getValue(Long.class).longValue();
                // 0 means not yet set, so only the first non-null update records a time.
                if (instance.getFirstServerTime() == 0) {
                    instance.setFirstServerTime(System.currentTimeMillis() + serverOffset);
                }
            }
            Log.d("###", "Server time offset set to: " + serverOffset);
        }
    }

    private final ValueEventListener listener;

    private ServerTimeSync() {
        this.listener = new TimeOffsetListener();
        this.firstServerTime = 0;
    }

    public static ServerTimeSync getInstance() {
        return instance;
    }

    public void startSync(FirebaseDatabase firebaseDatabase) {
        if (syncRef == null) {
            syncRef = firebaseDatabase.getReference("/.info/serverTimeOffset");
            syncRef.addValueEventListener(listener);
        }
    }

    public void stopSync() {
        if (syncRef != null) {
            syncRef.getDatabase().goOffline();
        }
    }

    private long getFirstServerTime() {
        return this.firstServerTime;
    }

    private void setFirstServerTime(long time) {
        this.firstServerTime = time;
    }

    public void removeListener() {
        if (syncRef != null) {
            syncRef.removeEventListener(listener);
            syncRef = null;
        }
    }
}
