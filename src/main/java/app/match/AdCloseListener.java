/*
 * Callback with one method, run when an ad is closed.
 */
package app.match;

public interface AdCloseListener {
    void onAdClosed();
}
