/*
 * Stand-in for the Google Mobile Ads SDK's AdListener. With the stand-in SDK only
 * onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) is ever called, posted on the main looper.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onAdClosed() {
    }
}
