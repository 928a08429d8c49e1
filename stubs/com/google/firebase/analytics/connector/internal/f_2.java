// Stand-in for Firebase's analytics connector listener for crash logging ("clx"), under the
// obfuscated name analytics.connector.AnalyticsConnectorImpl calls: it listens to the measurement
// SDK and hands the callback each logged event as a breadcrumb (id 3: name, params, timestamp).
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.analytics.connector.AnalyticsConnector.AnalyticsConnectorListener;

public final class f_2 implements AppMeasurementSdk.OnEventListener {

    private final AnalyticsConnectorListener callback;

    public f_2(AppMeasurementSdk sdk, AnalyticsConnectorListener callback) {
        this.callback = callback;
        sdk.registerOnMeasurementEventListener(this);
    }

    @Override
    public void onEvent(String origin, String name, Bundle params, long timestampInMillis) {
        Bundle extras = new Bundle();
        extras.putString("name", name);
        extras.putLong("timestampInMillis", timestampInMillis);
        extras.putBundle("params", params);
        callback.onMessageTriggered(3, extras);
    }
}
