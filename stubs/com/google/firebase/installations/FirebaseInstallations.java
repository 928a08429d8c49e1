// Stand-in for com.google.firebase.installations.FirebaseInstallations (Firebase Installations).
// No server: getId answers with an installation id generated on first use and kept until delete(),
// after which the next getId generates a new one.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstallations {

    private static FirebaseInstallations instance;

    private String id;

    private FirebaseInstallations() {
    }

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    public synchronized Task<String> getId() {
        if (id == null) {
            // Real installation IDs are 22-character base64 strings, not UUIDs, so code that
            // checks the ID's format sees other text here.
            id = UUID.randomUUID().toString();
        }
        return Tasks.forResult(id);
    }

    public synchronized Task<Void> delete() {
        id = null;
        return Tasks.forResult(null);
    }
}
