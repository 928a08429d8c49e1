/*
 * Callback interface receiving a login progress percentage.
 */
package app.match;

/**
 * Login progress, 0 to 100.
 */
public interface LoadingListener {
    void onProgress(int progress);
}
