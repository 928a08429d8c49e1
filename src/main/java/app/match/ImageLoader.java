/*
 * Turns an avatar string into an image in one of two ways: load puts it straight into an
 * ImageView, and loadImage hands a Bitmap to a callback. Avatars that are not URLs map to drawable
 * resources. URLs are fetched on a shared three-thread pool, decoded, kept in a shared in-memory
 * cache and delivered back on the main thread through one Handler. The requested map ties each
 * view to its latest avatar, so a slow download cannot overwrite a newer choice.
 */
package app.match;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads avatars into views or as bitmaps. An avatar is a web URL, an avatar number (drawable
 * "avatar_<n>") or a drawable name such as "default_avatar"; anything that cannot be found or
 * downloaded shows "default_avatar". Downloads run on a small pool and are cached in memory.
 */
public class ImageLoader {

    private static final String DEFAULT_AVATAR = "default_avatar";
    private static final ExecutorService pool = Executors.newFixedThreadPool(3);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * LruCache without a sizeOf override counts entries, so this keeps at most 32 bitmaps and
     * drops the least recently used. Its methods are synchronized, so pool threads and the main
     * thread can share it.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<>(32);
    // The avatar each view was last given; read and written on the main thread only.
    private static final Map<ImageView, String> requested = new WeakHashMap<>();

    private ImageLoader() {
    }

    public static void load(Context context, ImageView view, String avatar) {
        load(context, view, avatar, 0);
    }

    /**
     * A URL shows the placeholder (default_avatar when 0) until its bitmap arrives; if the view was
     * given another avatar meanwhile, the late bitmap is dropped.
     */
    public static void load(Context context, ImageView view, String avatar, int placeholderRes) {
        if (context == null || view == null) {
            return;
        }
        // Recorded before any branch, so even a resource or cached avatar supersedes a download
        // still pending for this view.
        requested.put(view, avatar);
        if (!isUrl(avatar)) {
            view.setImageResource(getAvatarResource(context, avatar));
            return;
        }
        Bitmap cached = cache.get(avatar);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // The view shows something at once; the downloaded bitmap replaces it later only if it is
        // still wanted.
        view.setImageResource(placeholderRes != 0 ? placeholderRes : getAvatarResource(context, DEFAULT_AVATAR));
        pool.execute(() -> {
            Bitmap bitmap = download(avatar);
            if (bitmap != null) {
                mainHandler.post(() -> {
                    // The view's latest request is checked at delivery time. For example, load(v,
                    // urlA) followed by load(v, "3") leaves avatar_3 even if urlA finishes later.
                    // A failed download posts nothing, so the placeholder stays.
                    if (avatar.equals(requested.get(view))) {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Hands the avatar's bitmap with the caller's index to the callback on the main thread; a
     * failed download hands over default_avatar instead.
     */
    public static void loadImage(Context context, String avatar, int index, BitmapCallback callback) {
        // The pool task captures only the application context, not the caller's context.
        Context appContext = context.getApplicationContext();
        pool.execute(() -> {
            Bitmap bitmap = isUrl(avatar) ? download(avatar) : null;
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(appContext.getResources(),
                        getAvatarResource(appContext, isUrl(avatar) ? DEFAULT_AVATAR : avatar));
            }
            Bitmap result = bitmap;
            mainHandler.post(() -> callback.onBitmapReady(result, index));
        });
    }

    /**
     * The flag drawable "flag_<code>" of a country code, or 0 when there is none.
     */
    public static int getFlagResource(Context context, String countryCode) {
        if (context == null || countryCode == null || countryCode.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier("flag_" + countryCode.toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName());
    }

    private static int getAvatarResource(Context context, String avatar) {
        String name = DEFAULT_AVATAR;
        if (avatar != null && !avatar.isEmpty()) {
            // For example, "12" becomes avatar_12, while "default_avatar" or any other name is
            // looked up as given; null or empty means default_avatar.
            name = avatar.matches("\\d+") ? "avatar_" + avatar : avatar;
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(DEFAULT_AVATAR, "drawable", context.getPackageName());
        }
        return id;
    }

    private static boolean isUrl(String avatar) {
        return avatar != null && (avatar.startsWith("http://") || avatar.startsWith("https://"));
    }

    // Runs on the pool; null when the download fails.
    private static Bitmap download(String url) {
        // Checked again here because a download queued before an earlier one for the same URL
        // finished may find the bitmap already cached.
        Bitmap cached = cache.get(url);
        if (cached != null) {
            return cached;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    cache.put(url, bitmap);
                }
                return bitmap;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, including a malformed URL, a timeout or an error status thrown by
            // getInputStream, ends as null instead of an exception.
            return null;
        }
    }
}
