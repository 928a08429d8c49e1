/*
 * An immutable holder of one FirebaseAuth, passed around in place of the auth object itself.
 */
package util;

import com.google.firebase.auth.FirebaseAuth;

/**
 * The sign-in of one of the game's extra servers (its own FirebaseApp), as made by
 * AppUtils.getServerConnection from the server's stored login answer.
 */
public class ServerConnection {

    private final FirebaseAuth auth;

    public ServerConnection(FirebaseAuth auth) {
        this.auth = auth;
    }

    public FirebaseAuth getAuth() {
        return auth;
    }
}
