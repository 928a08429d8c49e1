/*
 * Delivers an asynchronous result as a map from string keys to values.
 */
package app.match;

import java.util.Map;

public interface DataCallback {
    void onResult(Map<String, Object> dataMap);
}
