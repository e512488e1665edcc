/*
 * Stand-in for the Google Mobile Ads SDK's NativeContentAd: the stand-in AdLoader always ends in
 * no fill, so no such ad is ever delivered; only the type and its listener exist.
 */
package com.google.android.gms.ads.formats;

public interface NativeContentAd {
    interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
