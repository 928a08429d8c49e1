// Stand-in for Firebase's analytics connector listener for in-app messaging ("fiam"), under the
// obfuscated name analytics.connector.AnalyticsConnectorImpl calls: it listens to the measurement
// SDK and tells the callback the name of each event logged by another origin (id 2, "events").
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.analytics.connector.AnalyticsConnector.AnalyticsConnectorListener;

public final class d_2 implements AppMeasurementSdk.OnEventListener {

    private final AnalyticsConnectorListener callback;

    public d_2(AppMeasurementSdk sdk, AnalyticsConnectorListener callback) {
        this.callback = callback;
        sdk.registerOnMeasurementEventListener(this);
    }

    @Override
    public void onEvent(String origin, String name, Bundle params, long timestampInMillis) {
        if ("fiam".equals(origin)) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("events", name);
        callback.onMessageTriggered(2, extras);
    }
}
