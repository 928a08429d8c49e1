/*
 * A singleton that owns at most one HandlerThread. All three instance methods share its lock, so
 * start, stop and isRunning see a consistent thread field.
 */
package util;

import android.os.HandlerThread;

/**
 * The app's background worker thread. MainActivity starts it when it becomes visible (unless it
 * is running already) and stops it when the activity is destroyed.
 */
public class BackgroundService {

    private static BackgroundService instance;

    private HandlerThread thread;

    private BackgroundService() {
    }

    public static synchronized BackgroundService getInstance() {
        if (instance == null) {
            instance = new BackgroundService();
        }
        return instance;
    }

    public synchronized void start() {
        // isRunning also requires the thread to be alive, so start replaces a thread that has died
        // with a new one.
        if (!isRunning()) {
            thread = new HandlerThread("BackgroundService");
            // It never keeps the process alive by itself.
            thread.setDaemon(true);
            thread.start();
        }
    }

    public synchronized void stop() {
        if (thread != null) {
            // quitSafely lets messages that are already due run before the looper ends. The field
            // is cleared at once, so a start right afterwards makes a fresh thread.
            thread.quitSafely();
            thread = null;
        }
    }

    public synchronized boolean isRunning() {
        return thread != null && thread.isAlive();
    }
}
