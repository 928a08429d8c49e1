// Stand-in for com.google.firebase.dynamiclinks.ShortDynamicLink (Firebase Dynamic Links): the link
// made by DynamicLink.Builder.buildShortDynamicLink.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Real ShortDynamicLink also has getPreviewLink and getWarnings; only getShortLink exists here.
 */
public interface ShortDynamicLink {

    Uri getShortLink();
}
