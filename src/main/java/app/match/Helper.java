/*
 * Event tracking stub: trackEvent takes its arguments and does nothing.
 */
package app.match;

import android.content.Context;

public class Helper {

    public static void trackEvent(Context context, String type, boolean log) {
        // No-op.
    }
}
