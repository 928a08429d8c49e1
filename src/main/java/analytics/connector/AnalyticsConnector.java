package analytics.connector;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * Lets other SDKs (origins such as "fcm", "fiam", "clx") log analytics events and user properties
 * through the app's measurement SDK, after checking what they send.
 */
public interface AnalyticsConnector {

    /** The user properties set so far; internal ones ("_" names) only when asked. */
    Map<String, Object> getUserProperties(boolean includeInternal);

    /** Registers the callback of an origin ("fiam" or "clx"); null when refused or already registered. */
    AnalyticsListener registerListener(String origin, ListenerCallback callback);

    void logEvent(String origin, String name, Bundle params);

    void clearConditionalUserProperty(String userPropertyName, String clearEventName, Bundle clearEventParams);

    int getMaxUserProperties(String origin);

    List<ConditionalPropertyData> getConditionalUserProperties(String origin, String propertyNamePrefix);

    void setUserProperty(String origin, String name, Object value);

    void setConditionalUserProperty(ConditionalPropertyData conditionalPropertyData);

    /** Handle of a registered listener. */
    interface AnalyticsListener {
    }

    /** Receives what the measurement SDK reports to a registered origin. */
    interface ListenerCallback {
        void onMessageTriggered(int id, Bundle extras);
    }

    /** A user property that is set once its trigger event is logged (at once when there is none). */
    class ConditionalPropertyData {
        public String origin;
        public String name;
        /** A String, Long, Double or Boolean. */
        public Object value;
        public String triggerEventName;
        public long creationTimestamp;
        public boolean active;
        public long triggeredTimestamp;
    }
}
