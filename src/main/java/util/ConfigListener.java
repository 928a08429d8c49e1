package util;

/**
 * Listener handed to MainActivity.fetchServerConfig. The app passes none (null) and the fetch
 * never calls it back, so it declares no method.
 */
public interface ConfigListener {
}
