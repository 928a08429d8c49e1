/*
 * A singleton that remembers the database it last took online, so that stop takes that same one
 * offline.
 */
package util;

import com.google.firebase.database.FirebaseDatabase;

/**
 * Keeps the default database connected while MainActivity lives: start() takes the database
 * online, stop() takes it offline again (when the app exits or the activity is destroyed).
 */
public class ConnectionManager {

    private static ConnectionManager instance;

    private FirebaseDatabase database;

    private ConnectionManager() {
    }

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public void start(FirebaseDatabase database) {
        this.database = database;
        database.goOnline();
    }

    public void stop() {
        // Calling stop without a start, or twice in a row, does nothing because of the null check.
        if (database != null) {
            database.goOffline();
            database = null;
        }
    }
}
