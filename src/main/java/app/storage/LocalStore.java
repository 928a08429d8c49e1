/*
 * Static helper over the private "hurray" preferences file.
 */
package app.storage;

import android.content.Context;

import com.dalrenex.skipit.MainApplication;

/**
 * Small values kept on the device, in the app's preferences file.
 */
public class LocalStore {

    private LocalStore() {
    }

    public static void remove(String key) {
        // apply saves asynchronously and reports no result; MainApplication must already have been
        // created.
        MainApplication.getContext().getSharedPreferences("hurray", Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
