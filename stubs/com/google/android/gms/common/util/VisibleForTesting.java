// Stand-in for com.google.android.gms.common.util.VisibleForTesting (play-services-basement):
// marks members that are wider than needed so that tests can reach them. Carries no behaviour.
package com.google.android.gms.common.util;

public @interface VisibleForTesting {
}
