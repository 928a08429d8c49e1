// Stand-in for the measurement client of play-services-measurement-sdk-api, under the name
// analytics.connector.AnalyticsConnectorImpl calls it by: zzg(...) creates the client, zzd() hands
// out its AppMeasurementSdk. No Google Play services: the SDK keeps what it is given in memory.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public class zzef {

    private final AppMeasurementSdk sdk;

    private zzef(AppMeasurementSdk sdk) {
        this.sdk = sdk;
    }

    /**
     * Creates a measurement client. Of the arguments only the bundle is read: its
     * "dataCollectionDefaultEnabled" (true when absent) says whether measurement starts enabled.
     */
    public static zzef zzg(Context context, String logTag, String appId, String appIdOrigin, Bundle args) {
        boolean enabled = args == null || args.getBoolean("dataCollectionDefaultEnabled", true);
        return new zzef(new AppMeasurementSdk(enabled));
    }

    public AppMeasurementSdk zzd() {
        return sdk;
    }
}
