package app.match;

import java.util.Map;

/**
 * Single method, so a lambda can supply it.
 */
public interface DataCallback {
    void onData(Map<String, Object> dataMap);
}
