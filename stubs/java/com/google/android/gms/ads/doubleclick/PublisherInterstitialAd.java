/*
 * Stand-in for the Google Mobile Ads SDK's PublisherInterstitialAd (Ad Manager interstitial): it
 * behaves as the InterstitialAd stand-in, so every load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL),
 * isLoaded() stays false and show() shows nothing.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PublisherInterstitialAd extends InterstitialAd {

    public PublisherInterstitialAd(Context context) {
        super(context);
    }

    public void loadAd(PublisherAdRequest publisherAdRequest) {
        loadAd((AdRequest) null);
    }
}
