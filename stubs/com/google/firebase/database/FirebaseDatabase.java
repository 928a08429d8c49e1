// Stand-in for com.google.firebase.database.FirebaseDatabase: the whole database is a tree kept in
// this process, one per database URL (the default app's, or a FirebaseApp's options). Writes apply
// at once; every value listener whose location changed gets the new data, posted to the Android
// main looper as Firebase does. "/.info/serverTimeOffset" reads 0 (the clock is local) and
// "/.info/connected" reads true. goOnline()/goOffline() change nothing: like Firebase's local
// cache, the tree serves reads and writes either way. refuseWrites plays the server's security
// rules refusing writes at a path.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    /** Stored tree: null, String, Long, Double, Boolean or TreeMap; never changed, only replaced. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private List<String> refused;

    static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        boolean active = true;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    public static FirebaseDatabase getInstance() {
        // Unlike Firebase, no FirebaseApp is needed: the real getInstance() throws
        // IllegalStateException when the default app has not been initialized.
        return forUrl("");
    }

    public static FirebaseDatabase getInstance(FirebaseApp app) {
        return forUrl(app.getOptions().getDatabaseUrl());
    }

    private static synchronized FirebaseDatabase forUrl(String url) {
        FirebaseDatabase db = instances.get(url);
        if (db == null) {
            db = new FirebaseDatabase();
            instances.put(url, db);
        }
        return db;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        // Unlike Firebase, no path check is made: the real getReference throws DatabaseException
        // for paths holding '.', '#', '$', '[' or ']', while split only drops empty segments, so
        // "a//b/" becomes [a, b].
        return getReference().child(path);
    }

    public void goOnline() {
    }

    public void goOffline() {
    }

    // ---- reads ----

    synchronized Object read(List<String> path) {
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            String what = String.join("/", path);
            return what.equals(".info/serverTimeOffset") ? (Object) 0L : what.equals(".info/connected") ? (Object) true : null;
        }
        return get(root, path);
    }

    private static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    // ---- writes ----

    /** setValue/updateChildren at or under path then fail ("Permission denied"); null refuses none. */
    public synchronized void refuseWrites(String path) {
        refused = path == null ? null : split(path);
    }

    synchronized boolean refuses(List<String> path) {
        return refused != null && path.size() >= refused.size() && path.subList(0, refused.size()).equals(refused);
    }

    /** Sets each path (relative to the root) to its stored value in one step, then raises events. */
    synchronized void write(Map<List<String>, Object> updates) {
        Object old = root;
        for (Map.Entry<List<String>, Object> e : updates.entrySet()) {
            root = with(root, e.getKey(), 0, e.getValue());
        }
        for (Registration r : new ArrayList<>(registrations)) {
            Object now = get(root, r.path);
            if (!Objects.equals(get(old, r.path), now)) raise(r, now);
        }
    }

    private static Object with(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) return value;
        TreeMap<String, Object> copy = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = with(copy.get(path.get(depth)), path, depth + 1, value);
        if (child == null) copy.remove(path.get(depth));
        else copy.put(path.get(depth), child);
        return copy.isEmpty() ? null : copy;
    }

    // ---- listeners ----

    synchronized void addListener(List<String> path, ValueEventListener listener, boolean once) {
        Registration r = new Registration(path, listener);
        if (!once) registrations.add(r);
        raise(r, read(path));
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.listener == listener && r.path.equals(path)) {
                r.active = false;
                registrations.remove(r);
            }
        }
    }

    /**
     * Nothing here ever calls onCancelled; real Firebase calls it when security rules refuse a
     * read, while refuseWrites only blocks writes.
     */
    private void raise(Registration r, Object value) {
        DataSnapshot snapshot = new DataSnapshot(key(r.path), value);
        // A listener removed before its event is delivered hears nothing more.
        post(() -> {
            if (r.active) r.listener.onDataChange(snapshot);
        });
    }

    static String key(List<String> path) {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String p : Arrays.asList(path.split("/"))) if (!p.isEmpty()) parts.add(p);
        return parts;
    }
}
