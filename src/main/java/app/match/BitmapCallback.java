/*
 * Delivers a finished bitmap along with the int key of its cache slot.
 */
package app.match;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap, int cacheKey);
}
