// Stand-in for the static checks and conversions of Firebase's analytics connector
// (firebase-measurement-connector's internal helper), under the obfuscated name and members that
// analytics.connector.AnalyticsConnectorImpl calls: which origins may use the connector, which
// event and user property names and parameters they may log, and the conversion of conditional
// user properties to and from the measurement SDK's bundles.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk.ConditionalUserProperty;
import com.google.firebase.analytics.connector.AnalyticsConnector;

import java.util.Arrays;
import java.util.List;

public final class b_2 {

    /** Origins of the measurement SDK itself; other SDKs may not log under them. */
    private static final List<String> RESERVED_ORIGINS = Arrays.asList("auto", "app", "am");
    /** Events the measurement SDK logs itself. */
    private static final List<String> RESERVED_EVENTS = Arrays.asList("_e", "_f", "_iap", "_s", "_au", "_ui", "_cd");
    /** Parameters only the SDK may set. */
    private static final List<String> RESERVED_PARAMS = Arrays.asList("_r", "_dbg");
    /** Name prefixes of user properties kept for the SDK. */
    private static final List<String> RESERVED_PROPERTY_PREFIXES = Arrays.asList("firebase_", "google_", "ga_");
    /** Origins that may log campaign events ("_cmp"), each tagged with its integration. */
    private static final List<String> CAMPAIGN_ORIGINS = Arrays.asList("fcm", "fdl", "fiam");

    private b_2() {
    }

    /** Whether the origin may use the connector. */
    public static boolean i(String origin) {
        return origin != null && !origin.isEmpty() && !RESERVED_ORIGINS.contains(origin);
    }

    /** Whether an event of this name with these parameters may be logged. */
    public static boolean g(String name, Bundle params) {
        if (name == null || name.isEmpty() || RESERVED_EVENTS.contains(name)) {
            return false;
        }
        if (params != null) {
            for (String key : RESERVED_PARAMS) {
                if (params.containsKey(key)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Campaign events pass only from the campaign origins, and are tagged with their integration. */
    public static boolean e(String origin, String name, Bundle params) {
        if (!"_cmp".equals(name)) {
            return true;
        }
        if (!CAMPAIGN_ORIGINS.contains(origin) || params == null) {
            return false;
        }
        params.putString("_cis", origin + "_integration");
        return true;
    }

    /** Marks an app exception reported by crash logging ("clx", "_ae") for real-time upload. */
    public static void d(String origin, String name, Bundle params) {
        if ("clx".equals(origin) && "_ae".equals(name)) {
            params.putLong("_r", 1L);
        }
    }

    /** Whether the origin may set a user property of this name. */
    public static boolean j(String origin, String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        if ("_ln".equals(name)) {
            return "fcm".equals(origin) || "fiam".equals(origin);
        }
        for (String prefix : RESERVED_PROPERTY_PREFIXES) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }

    /** Whether a conditional user property is complete and allowed. */
    public static boolean f(AnalyticsConnector.ConditionalUserProperty data) {
        if (data == null || !i(data.origin) || !j(data.origin, data.name)) {
            return false;
        }
        Object value = data.value;
        if (value != null && !(value instanceof String || value instanceof Long || value instanceof Double || value instanceof Boolean)) {
            return false;
        }
        return data.triggerEventName == null || g(data.triggerEventName, null);
    }

    /** The measurement SDK's bundle for a conditional user property. */
    public static Bundle a(AnalyticsConnector.ConditionalUserProperty data) {
        Bundle bundle = new Bundle();
        bundle.putString(ConditionalUserProperty.ORIGIN, data.origin);
        bundle.putString(ConditionalUserProperty.NAME, data.name);
        Object value = data.value;
        if (value instanceof String) {
            bundle.putString(ConditionalUserProperty.VALUE, (String) value);
        } else if (value instanceof Long) {
            bundle.putLong(ConditionalUserProperty.VALUE, (Long) value);
        } else if (value instanceof Double) {
            bundle.putDouble(ConditionalUserProperty.VALUE, (Double) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(ConditionalUserProperty.VALUE, (Boolean) value);
        }
        bundle.putString(ConditionalUserProperty.TRIGGER_EVENT_NAME, data.triggerEventName);
        bundle.putLong(ConditionalUserProperty.CREATION_TIMESTAMP, data.creationTimestamp);
        bundle.putBoolean(ConditionalUserProperty.ACTIVE, data.active);
        bundle.putLong(ConditionalUserProperty.TRIGGERED_TIMESTAMP, data.triggeredTimestamp);
        return bundle;
    }

    /** A conditional user property read back from the measurement SDK's bundle. */
    public static AnalyticsConnector.ConditionalUserProperty b(Bundle bundle) {
        AnalyticsConnector.ConditionalUserProperty data = new AnalyticsConnector.ConditionalUserProperty();
        data.origin = bundle.getString(ConditionalUserProperty.ORIGIN);
        data.name = bundle.getString(ConditionalUserProperty.NAME);
        data.value = bundle.get(ConditionalUserProperty.VALUE);
        data.triggerEventName = bundle.getString(ConditionalUserProperty.TRIGGER_EVENT_NAME);
        data.creationTimestamp = bundle.getLong(ConditionalUserProperty.CREATION_TIMESTAMP);
        data.active = bundle.getBoolean(ConditionalUserProperty.ACTIVE);
        data.triggeredTimestamp = bundle.getLong(ConditionalUserProperty.TRIGGERED_TIMESTAMP);
        return data;
    }
}
