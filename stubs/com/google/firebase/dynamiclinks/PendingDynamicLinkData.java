// Stand-in for com.google.firebase.dynamiclinks.PendingDynamicLinkData (Firebase Dynamic Links):
// the deep link of a dynamic link the app was opened with.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * The real class also reports the click time, minimum app version and UTM parameters; only the
 * link is kept here.
 */
public class PendingDynamicLinkData {

    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
