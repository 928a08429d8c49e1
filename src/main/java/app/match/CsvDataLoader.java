package app.match;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

/**
 * Singleton that reads the "data.csv" asset into a key-to-value map on a background task.
 */
public class CsvDataLoader {

    private static CsvDataLoader instance;
    private boolean loading;
    private final LinkedHashMap<String, String> data = new LinkedHashMap<>();
    private LoadListener listener;

    private CsvDataLoader() {}

    public static CsvDataLoader getInstance() {
        if (instance == null) instance = new CsvDataLoader();
        return instance;
    }

    public interface LoadListener {
        void onLoaded();
    }

    // Each line is "value#key"
    private void readCsv(Context context) {
        try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("data.csv")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Fields past the second '#' are ignored. "value#" splits to one part because
                // trailing empties are dropped, so a line without a key is skipped.
                String[] parts = line.split("#");
                // A duplicate key overwrites the value but keeps its first position. A read error
                // ends the read, keeping the lines before it.
                if (parts.length > 1) data.put(parts[1], parts[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the live map, filled from a background thread, not a copy.
     */
    public LinkedHashMap<String, String> getData() {
        return data;
    }

    public void load(final Context context) {
        // Ignored while a task is queued or running.
        if (!loading) {
            loading = true;
            new LoadTask(this, context).execute();
        }
    }

    public boolean isLoading() { return loading; }

    /**
     * Drops only the static reference. The next getInstance() builds an empty loader, and existing
     * holders keep the old one.
     */
    public void reset() {
        instance = null;
    }

    public void setListener(LoadListener listener) { this.listener = listener; }

    private static class LoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Weak references keep the loader and context collectable. If either is gone, nothing is
         * read.
         */
        private final WeakReference<CsvDataLoader> loaderRef;
        private final WeakReference<Context> contextRef;

        LoadTask(CsvDataLoader loader, Context context) {
            this.loaderRef = new WeakReference<>(loader);
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            CsvDataLoader loader = loaderRef.get();
            Context ctx = contextRef.get();
            if (loader != null && ctx != null) {
                loader.readCsv(ctx);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            CsvDataLoader loader = loaderRef.get();
            if (loader != null) {
                // The listener runs on the main thread before loading clears, so isLoading() is
                // still true inside onLoaded().
                if (loader.listener != null) loader.listener.onLoaded();
                loader.loading = false;
            }
        }
    }
}
