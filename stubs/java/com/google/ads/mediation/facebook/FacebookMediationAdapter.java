/*
 * Stand-in for the newer Facebook mediation adapter class of Google Mobile Ads. The ad layer only
 * compares its class name with the adapter that served an ad; the stand-in SDK serves none.
 */
package com.google.ads.mediation.facebook;

public final class FacebookMediationAdapter {
}
