// Stand-in for com.google.android.gms.measurement.api.AppMeasurementSdk
// (play-services-measurement-sdk-api). No Google Play services and no upload: it keeps in memory
// what it is given. Logged events go to the registered OnEventListeners; user properties and
// conditional user properties are stored and read back; a conditional property whose trigger
// event is logged becomes active and sets its user property. While measurement is disabled
// (zza(false)) events and user properties are dropped.
package com.google.android.gms.measurement.api;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppMeasurementSdk {

    /** Most conditional user properties kept per origin. */
    private static final int MAX_USER_PROPERTIES = 25;

    private final List<OnEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Object> userProperties = new HashMap<>();
    /** Conditional user properties by name, in the order set. */
    private final Map<String, Bundle> conditionalProperties = new LinkedHashMap<>();
    private volatile boolean measurementEnabled;

    public AppMeasurementSdk(boolean measurementEnabled) {
        this.measurementEnabled = measurementEnabled;
    }

    /** Turns measurement (data collection) on or off. */
    public final void zza(boolean enabled) {
        measurementEnabled = enabled;
    }

    public void registerOnMeasurementEventListener(OnEventListener listener) {
        listeners.add(listener);
    }

    public void logEvent(String origin, String name, Bundle params) {
        if (!measurementEnabled) {
            return;
        }
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (Bundle property : conditionalProperties.values()) {
                if (name.equals(property.getString(ConditionalUserProperty.TRIGGER_EVENT_NAME))
                        && !property.getBoolean(ConditionalUserProperty.ACTIVE)) {
                    activate(property, now);
                }
            }
        }
        for (OnEventListener listener : listeners) {
            listener.onEvent(origin, name, params, now);
        }
    }

    /** Sets a user property; a null value removes it. */
    public synchronized void setUserProperty(String origin, String name, Object value) {
        if (!measurementEnabled) {
            return;
        }
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    /**
     * The user properties whose names start with the prefix (all when it is null); names starting
     * with "_" are the SDK's own and are included only when asked.
     */
    public synchronized Map<String, Object> getUserProperties(String origin, String namePrefix, boolean includeInternal) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : userProperties.entrySet()) {
            String name = entry.getKey();
            if ((namePrefix == null || name.startsWith(namePrefix)) && (includeInternal || !name.startsWith("_"))) {
                result.put(name, entry.getValue());
            }
        }
        return result;
    }

    /**
     * Keeps a conditional user property (keys of ConditionalUserProperty), replacing one of the
     * same name. One without a trigger event is active at once; a new one is dropped when its
     * origin already has the most allowed.
     */
    public synchronized void setConditionalUserProperty(Bundle property) {
        String origin = property.getString(ConditionalUserProperty.ORIGIN);
        String name = property.getString(ConditionalUserProperty.NAME);
        if (!conditionalProperties.containsKey(name) && getConditionalUserProperties(origin, null).size() >= getMaxUserProperties(origin)) {
            return;
        }
        Bundle stored = new Bundle(property);
        stored.putLong(ConditionalUserProperty.CREATION_TIMESTAMP, System.currentTimeMillis());
        stored.putBoolean(ConditionalUserProperty.ACTIVE, false);
        conditionalProperties.put(name, stored);
        if (stored.getString(ConditionalUserProperty.TRIGGER_EVENT_NAME) == null) {
            activate(stored, stored.getLong(ConditionalUserProperty.CREATION_TIMESTAMP));
        }
    }

    /** Removes the conditional user property and, when a clear event is named, logs it. */
    public void clearConditionalUserProperty(String name, String clearEventName, Bundle clearEventParams) {
        Bundle removed;
        synchronized (this) {
            removed = conditionalProperties.remove(name);
        }
        if (removed != null && clearEventName != null) {
            logEvent(removed.getString(ConditionalUserProperty.ORIGIN), clearEventName,
                    clearEventParams != null ? clearEventParams : new Bundle());
        }
    }

    /** Copies of the conditional user properties of the origin (any when null) whose names start with the prefix. */
    public synchronized List<Bundle> getConditionalUserProperties(String origin, String namePrefix) {
        List<Bundle> result = new ArrayList<>();
        for (Bundle property : conditionalProperties.values()) {
            if ((origin == null || origin.equals(property.getString(ConditionalUserProperty.ORIGIN)))
                    && (namePrefix == null || property.getString(ConditionalUserProperty.NAME).startsWith(namePrefix))) {
                result.add(new Bundle(property));
            }
        }
        return result;
    }

    public int getMaxUserProperties(String origin) {
        return MAX_USER_PROPERTIES;
    }

    private void activate(Bundle property, long timestamp) {
        // Activation only sets the user property here; the SDK also honours trigger timeouts and
        // time to live and logs the triggered event.
        property.putBoolean(ConditionalUserProperty.ACTIVE, true);
        property.putLong(ConditionalUserProperty.TRIGGERED_TIMESTAMP, timestamp);
        setUserProperty(property.getString(ConditionalUserProperty.ORIGIN), property.getString(ConditionalUserProperty.NAME),
                property.get(ConditionalUserProperty.VALUE));
    }

    /** Receives every event the SDK logs. */
    public interface OnEventListener {
        void onEvent(String origin, String name, Bundle params, long timestampInMillis);
    }

    /** Bundle keys of a conditional user property. */
    public static final class ConditionalUserProperty {
        public static final String ORIGIN = "origin";
        public static final String NAME = "name";
        public static final String VALUE = "value";
        public static final String TRIGGER_EVENT_NAME = "trigger_event_name";
        public static final String CREATION_TIMESTAMP = "creation_timestamp";
        public static final String ACTIVE = "active";
        public static final String TRIGGERED_TIMESTAMP = "triggered_timestamp";

        private ConditionalUserProperty() {
        }
    }
}
