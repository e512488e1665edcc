/*
 * Stand-in for Facebook Audience Network's InterstitialAdListener. With the stand-in SDK only
 * onError(ad, NO_FILL) is ever called; nothing is displayed or dismissed.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
