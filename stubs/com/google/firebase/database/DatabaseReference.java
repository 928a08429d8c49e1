// Stand-in for com.google.firebase.database.DatabaseReference: reads and writes one location of
// the in-memory database. Writes complete at once; their Tasks are already successful, or failed
// where FirebaseDatabase.refuseWrites refuses them.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    /** pathString may hold several levels, e.g. "G/123/s". */
    public DatabaseReference child(String pathString) {
        // Keys are not checked here, while Firebase's child() throws a DatabaseException on a path
        // holding '.', '#', '$', '[' or ']'.
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(database, childPath);
    }

    /** A child with a new key: 8 characters of the current time then 12 random ones, as Firebase makes. */
    public DatabaseReference push() {
        char[] id = new char[20];
        long now = System.currentTimeMillis();
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        // The random part is drawn anew on each call, so two pushes in the same millisecond may
        // sort in either order; Firebase increments it instead, keeping them in push order.
        for (int i = 8; i < 20; i++) id[i] = PUSH_CHARS.charAt(RANDOM.nextInt(64));
        return child(new String(id));
    }

    public String getKey() {
        return FirebaseDatabase.key(path);
    }

    public FirebaseDatabase getDatabase() {
        return database;
    }

    /** A bean, map, list, String, number, Boolean, or null to delete. */
    public Task<Void> setValue(Object value) {
        if (database.refuses(path)) return Tasks.forException(new DatabaseException("Firebase Database error: Permission denied"));
        database.write(Collections.singletonMap(path, CustomClassMapper.serialize(value)));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Each key is a child path, possibly of several levels ("a/b"); all are written in one step. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            if (database.refuses(child(e.getKey()).path)) return Tasks.forException(new DatabaseException("Firebase Database error: Permission denied"));
            writes.put(child(e.getKey()).path, CustomClassMapper.serialize(e.getValue()));
        }
        database.write(writes);
        return Tasks.forResult(null);
    }

    /**
     * Runs the handler once on the current data; on success its data is written. onComplete
     * follows on the main looper; user code that throws ends the transaction with an error.
     */
    public void runTransaction(Transaction.Handler handler) {
        synchronized (database) {
            Object current = database.read(path);
            Transaction.Result result;
            try {
                // Here the handler runs on the caller's thread, inside the database lock, and is
                // never retried; Firebase runs it on its own thread and may call it again when the
                // data changes.
                result = handler.doTransaction(new MutableData(getKey(), current));
            } catch (RuntimeException e) {
                DataSnapshot snapshot = new DataSnapshot(getKey(), current);
                DatabaseError error = new DatabaseError(DatabaseError.USER_CODE_EXCEPTION,
                        "User code called from the Firebase Database runloop threw an exception:\n" + e);
                FirebaseDatabase.post(() -> handler.onComplete(error, false, snapshot));
                return;
            }
            boolean committed = result.isSuccess();
            if (committed) database.write(Collections.singletonMap(path, result.getData()));
            DataSnapshot snapshot = new DataSnapshot(getKey(), committed ? result.getData() : current);
            FirebaseDatabase.post(() -> handler.onComplete(null, committed, snapshot));
        }
    }
}
