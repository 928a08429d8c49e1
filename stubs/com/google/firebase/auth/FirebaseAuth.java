// Stand-in for com.google.firebase.auth.FirebaseAuth: sign-in kept in this process, one instance
// per FirebaseApp. signInAnonymously() gives a user with a generated 28-character uid, or the
// current anonymous user if one is already signed in (as Firebase does). signInWithCustomToken()
// signs in the uid named by the token (a JWT whose payload holds "uid", as the server mints it),
// and fails on a token it cannot read. signOut() forgets the user.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final FirebaseAuth defaultInstance = new FirebaseAuth();
    private static final Map<FirebaseApp, FirebaseAuth> appInstances = new HashMap<>();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return defaultInstance;
    }

    /**
     * The default instance is not kept in this map, so the default FirebaseApp gets a second,
     * separate instance here; in Firebase, getInstance() returns the instance of the default app.
     */
    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        FirebaseAuth auth = appInstances.get(app);
        if (auth == null) {
            auth = new FirebaseAuth();
            appInstances.put(app, auth);
        }
        return auth;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        if (currentUser == null || !currentUser.isAnonymous()) {
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 28; i++) uid.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
            currentUser = new FirebaseUser(uid.toString(), true);
        }
        FirebaseUser user = currentUser;
        return Tasks.forResult(() -> user);
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        String uid;
        try {
            // Only the payload is read here and the signature is never checked; Firebase has its
            // server verify the token.
            String payload = token.split("\\.")[1];
            uid = new JSONObject(new String(Base64.decode(payload, Base64.URL_SAFE), StandardCharsets.UTF_8)).getString("uid");
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("The custom token format is incorrect.", e));
        }
        FirebaseUser user = new FirebaseUser(uid, false);
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public void signOut() {
        currentUser = null;
    }
}
