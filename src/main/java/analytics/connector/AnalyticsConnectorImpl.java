/*
 * Forwards analytics calls to an AppMeasurementSdk and keeps one shared instance per process.
 * getInstance builds that instance lazily under double-checked locking. For the default
 * FirebaseApp only, it also subscribes to DataCollectionDefaultChange so each change reaches the
 * SDK through zza. logEvent, setUserProperty and setConditionalUserProperty are forwarded only
 * after their b_2 checks return true, and a failed check drops the call without an error. Listener
 * wrappers are stored per origin in a concurrent map.
 */
package analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.measurement.zzef;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.events.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {

    @VisibleForTesting
    final AppMeasurementSdk appMeasurement;
    /**
     * Maps each origin to the wrapper built for it. ConcurrentHashMap rejects null keys and
     * values, and nothing in this class removes entries, so an origin stays registered for the
     * life of the instance.
     */
    @VisibleForTesting
    final Map listeners;

    /**
     * volatile makes the unsynchronized first null check in getInstance see a fully built object
     * once another thread has assigned it.
     */
    private static volatile AnalyticsConnector instance;

    AnalyticsConnectorImpl(AppMeasurementSdk appMeasurementSdk) {
        Preconditions.checkNotNull(appMeasurementSdk);
        appMeasurement = appMeasurementSdk;
        listeners = new ConcurrentHashMap();
    }

    /**
     * Only the first successful call uses its app, context and subscriber to build the instance;
     * every later call runs the null checks and returns that same instance.
     */
    @KeepForSdk
    public static AnalyticsConnector getInstance(FirebaseApp app, Context context, Subscriber subscriber) {
        Preconditions.checkNotNull(app);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());

        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (app.isDefaultApp()) {
                        // Runnable::run executes the handler on the publishing thread. Because the
                        // handler takes the same class lock, a handler on another thread waits
                        // until construction ends and instance is set.
                        subscriber.subscribe(
                                DataCollectionDefaultChange.class,
                                Runnable::run,
                                event -> {
                                    boolean isEnabled = event.getPayload().enabled;

                                    synchronized (AnalyticsConnectorImpl.class) {
                                        AnalyticsConnectorImpl analyticsConnectorImpl =
                                                (AnalyticsConnectorImpl) Preconditions.checkNotNull(instance);
                                        analyticsConnectorImpl.appMeasurement.zza(isEnabled);
                                    }
                                });
                        // Set only for the default app; otherwise the bundle stays empty.
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsConnectorImpl(zzef.zzg(context, null, null, null, bundle).zzd());
                }
            }
        }
        return instance;
    }

    private final boolean hasListener(String origin) {
        // Empty names never count as registered; origin must not be null.
        return !origin.isEmpty() && listeners.containsKey(origin) && listeners.get(origin) != null;
    }

    @Override
    @KeepForSdk
    public Map<String, Object> getUserProperties(boolean includeInternal) {
        return appMeasurement.getUserProperties(null, null, includeInternal);
    }

    /**
     * Returns null when b_2.i(origin) is false, when origin already has a wrapper, or when origin
     * is neither "fiam" nor "clx"; a null listener throws first. For example, an origin "app" that
     * passes b_2.i still returns null and stores nothing.
     */
    @Override
    @KeepForSdk
    public AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin, AnalyticsConnectorListener listener) {
        Object internalListener = null;
        Preconditions.checkNotNull(listener);
        if (!com.google.firebase.analytics.connector.internal.b_2.i(origin)) {
            return null;
        } else if (hasListener(origin)) {
            return null;
        } else {
            AppMeasurementSdk appMeasurementSdk = appMeasurement;
            if ("fiam".equals(origin)) {
                internalListener = new com.google.firebase.analytics.connector.internal.d_2(appMeasurementSdk, listener);
            } else if ("clx".equals(origin)) {
                internalListener = new com.google.firebase.analytics.connector.internal.f_2(appMeasurementSdk, listener);
            }
            if (internalListener != null) {
                listeners.put(origin, internalListener);
                // The handle keeps nothing of its own: its calls change nothing.
                return new AnalyticsConnectorHandle() {
                    @Override
                    public void registerEventNames(Set<String> eventNames) {
                    }

                    @Override
                    public void unregister() {
                    }

                    @Override
                    public void unregisterEventNames() {
                    }
                };
            } else {
                return null;
            }

        }
    }

    /**
     * A null params becomes an empty Bundle, so the checks and the SDK always get a bundle. The
     * three b_2 gates then run in order: origin, name with params, then all three together. The
     * first false ends the call, and b_2.d sees the bundle only after every gate passes.
     */
    @Override
    @KeepForSdk
    public void logEvent(String origin, String name, Bundle params) {
        if (params == null) {
            params = new Bundle();
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.i(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.g(name, params)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.e(origin, name, params)) {
            return;
        }
        com.google.firebase.analytics.connector.internal.b_2.d(origin, name, params);
        appMeasurement.logEvent(origin, name, params);
    }

    @Override
    @KeepForSdk
    public void clearConditionalUserProperty(String userPropertyName, String clearEventName, Bundle clearEventParams) {
        // A null clearEventName skips the b_2.g check and is forwarded as is. Otherwise the clear
        // goes through only if the check passes. Unlike logEvent, a null params is passed along
        // unchanged.
        if (clearEventName == null || com.google.firebase.analytics.connector.internal.b_2.g(clearEventName, clearEventParams)) {
            appMeasurement.clearConditionalUserProperty(userPropertyName, clearEventName, clearEventParams);
        }
    }

    @Override
    @KeepForSdk
    public int getMaxUserProperties(String origin) {
        return appMeasurement.getMaxUserProperties(origin);
    }

    @Override
    @KeepForSdk
    public List<ConditionalUserProperty> getConditionalUserProperties(String origin, String propertyNamePrefix) {
        // Converts each returned bundle with b_2.b, in the SDK's order, into a new list that is
        // empty when the SDK returns none.
        List properties = new ArrayList();
        for (Bundle bundle : appMeasurement.getConditionalUserProperties(origin, propertyNamePrefix)) {
            properties.add(com.google.firebase.analytics.connector.internal.b_2.b(bundle));
        }
        return properties;
    }

    @Override
    @KeepForSdk
    public void setUserProperty(String origin, String name, Object value) {
        if (!com.google.firebase.analytics.connector.internal.b_2.i(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.j(origin, name)) {
            return;
        }
        appMeasurement.setUserProperty(origin, name, value);
    }

    @Override
    @KeepForSdk
    public void setConditionalUserProperty(ConditionalUserProperty conditionalUserProperty) {
        // Forwards the bundle that b_2.a builds from the property, and only when b_2.f accepts the
        // property.
        if (!com.google.firebase.analytics.connector.internal.b_2.f(conditionalUserProperty)) {
            return;
        }
        appMeasurement.setConditionalUserProperty(com.google.firebase.analytics.connector.internal.b_2.a(conditionalUserProperty));
    }
}
