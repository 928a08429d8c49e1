/*
 * Caches Typeface objects loaded from asset font files, keyed by asset path, in an LRU cache of up
 * to 8 entries held by one shared instance. applyFont checks the cache, loads and stores the font
 * on a miss, then sets it on the TextView. reset drops the instance, so the next getInstance
 * starts with an empty cache.
 */
package app.match;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.TextView;

public class TypefaceCache {
    private static TypefaceCache instance;

    private final LruCache<String, Typeface> typefaceCache;

    private TypefaceCache() {
        this.typefaceCache = new LruCache<>(8);
    }

    public static TypefaceCache getInstance() {
        if (instance == null) {
            instance = new TypefaceCache();
        }
        return instance;
    }

    public void applyFont(TextView textView, String fontAssetPath) {
        if (TextUtils.isEmpty(fontAssetPath)) {
            return;
        }
        Typeface typeface = getInstance().getTypeface(fontAssetPath);
        // If the view has no resources or assets, typeface stays null and null is passed to
        // setTypeface.
        if (typeface == null && textView.getResources() != null) {
            AssetManager assets = textView.getResources().getAssets();
            if (assets != null) {
                typeface = Typeface.createFromAsset(assets, fontAssetPath);
                getInstance().putTypeface(fontAssetPath, typeface);
            }
        }
        textView.setTypeface(typeface);
    }

    public Typeface getTypeface(String key) {
        return this.typefaceCache.get(key);
    }

    public void reset() {
        instance = null;
    }

    public void putTypeface(String key, Typeface typeface) {
        this.typefaceCache.put(key, typeface);
    }
}
