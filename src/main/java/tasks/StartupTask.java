/*
 * An AsyncTask whose work happens in onPostExecute, on the main thread. It marks the app as
 * initialised in AppPrefs and then asks the activity to fetch the server config. The activity
 * reference can be dropped at any time with release.
 */
package tasks;

import android.os.AsyncTask;

import com.dalrenex.skipit.MainActivity;

import app.match.AppPrefs;

/**
 * First-launch set-up, started by MainActivity before anyone has signed in (later launches call
 * its server-config check directly). When it completes, the app counts as initialised and the
 * server config is fetched the way later launches do (which needs a signed-in player, so on a
 * true first launch it waits for the sign-in). release() drops the activity, after which the
 * task finishes without touching it.
 */
public class StartupTask extends AsyncTask<String, Void, Void> {

    private MainActivity activity;

    public StartupTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The flag is set even when the activity was released or is finishing.
        AppPrefs.getInstance().setInitialized(true);
        // A released or finishing activity is skipped, so no call reaches a screen that is going
        // away.
        if (activity != null && !activity.isFinishing()) {
            activity.fetchServerConfig(null);
        }
    }

    /**
     * Only the reference is cleared; the task itself still runs to its end.
     */
    public void release() {
        activity = null;
    }
}
