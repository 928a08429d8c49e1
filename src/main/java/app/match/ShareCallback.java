/*
 * Callback interface for the asynchronous outcome of creating a share link.
 */
package app.match;

/**
 * Receives a created share link, or the error that stopped it.
 */
public interface ShareCallback {
    void onSuccess(String shareLink);

    void onError(Exception e);
}
