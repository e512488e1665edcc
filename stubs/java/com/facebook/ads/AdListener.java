/*
 * Stand-in for Facebook Audience Network's AdListener. With the stand-in SDK only
 * onError(ad, NO_FILL) is ever called, posted on the main looper.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
