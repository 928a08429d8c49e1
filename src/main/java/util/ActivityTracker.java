/*
 * A lazily created singleton with one weak slot. attach replaces whatever activity was held, and
 * detach empties the slot.
 */
package util;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the activity that is currently running the app: MainActivity attaches itself when it is
 * created and detaches when it is destroyed. The activity is held weakly, so it can be collected.
 */
public class ActivityTracker {

    private static ActivityTracker instance;

    private WeakReference<Activity> current;

    private ActivityTracker() {
    }

    /**
     * synchronized, so two threads asking at the same moment cannot create two instances.
     */
    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void attach(Activity activity) {
        // A later attach overrides an earlier one, and detach clears the slot whichever activity
        // calls it.
        current = new WeakReference<>(activity);
    }

    public void detach() {
        current = null;
    }
}
