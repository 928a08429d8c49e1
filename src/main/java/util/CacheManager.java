/*
 * A singleton whose clear walks the app's cache directory depth-first, deleting each entry's
 * contents before the entry itself.
 */
package util;

import com.dalrenex.skipit.MainApplication;

import java.io.File;

/**
 * The app's cache directory. MainActivity clears it when it is destroyed.
 */
public class CacheManager {

    private static CacheManager instance;

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * Deletes everything in the cache directory; the directory itself stays.
     */
    public void clear() {
        // Does nothing when the application instance is missing.
        if (MainApplication.getInstance() != null) {
            File[] files = MainApplication.getContext().getCacheDir().listFiles();
            // listFiles returns null when the directory can't be listed, and nothing is deleted
            // then.
            if (files != null) {
                for (File file : files) {
                    delete(file);
                }
            }
        }
    }

    private static void delete(File file) {
        // Children go first because File.delete fails on a directory that is not empty. For a
        // plain file, listFiles returns null and only the file itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The result is ignored, so an entry that can't be deleted is left behind without any
        // error.
        file.delete();
    }
}
