/*
 * Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener: called by the
 * stand-in MobileAds.initialize at once.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
