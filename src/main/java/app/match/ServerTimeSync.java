package app.match;

import android.util.Log;

/**
 * Eager singleton that follows Firebase's "/.info/serverTimeOffset", the millisecond offset of the
 * server clock from the local one.
 */
public class ServerTimeSync {

    private static final ServerTimeSync instance = new ServerTimeSync();
    private com.google.firebase.database.b_2 syncRef;
    private long serverOffset;
    private long cachedOffset;

    // Stores the server clock offset and, once, the server-adjusted current time
    private final class TimeOffsetListener implements m5.i_2 {
        @Override
        public void a(m5.a_2 databaseError) {
            Log.w("###", "Server time sync cancelled");
        }

        @Override
        public void b(com.google.firebase.database.a_2 snapshot) {
            // A null value keeps the previous offset but still logs.
            if (snapshot.c() != null) {
                serverOffset = snapshot.d(Long.class).longValue();
                // Only the first value is stored, as local time plus offset at that moment. Later
                // updates change serverOffset only.
                if (instance.getCachedOffset() == 0) {
                    instance.setCachedOffset(System.currentTimeMillis() + serverOffset);
                }
            }
            Log.d("###", "Server time offset set to: " + serverOffset);
        }
    }

    private final m5.i_2 listener;

    private ServerTimeSync() {
        this.listener = new TimeOffsetListener();
        this.cachedOffset = 0;
    }

    public static ServerTimeSync getInstance() {
        return instance;
    }

    public void startSync(com.google.firebase.database.c_2 firebaseDatabase) {
        // Attaches once. Later calls do nothing while syncRef is set.
        if (syncRef == null) {
            syncRef = firebaseDatabase.g("/.info/serverTimeOffset");
            syncRef.c(listener);
        }
    }

    /**
     * syncRef stays set, so a later startSync() does nothing until removeListener() runs.
     */
    public void stopSync() {
        if (syncRef != null) {
            syncRef.j().i();
        }
    }

    private long getCachedOffset() {
        return this.cachedOffset;
    }

    private void setCachedOffset(long offset) {
        this.cachedOffset = offset;
    }

    /**
     * Detaches and clears syncRef so startSync() can attach again.
     */
    public void removeListener() {
        if (syncRef != null) {
            syncRef.g(listener);
            syncRef = null;
        }
    }
}
