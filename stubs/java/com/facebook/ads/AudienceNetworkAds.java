/*
 * Stand-in for Facebook Audience Network's AudienceNetworkAds (the real SDK is not part of this
 * build). Initialisation completes at once; no ad is ever served.
 */
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static synchronized boolean isInitialized(Context context) {
        return initialized;
    }

    public static synchronized void initialize(Context context) {
        initialized = true;
    }
}
