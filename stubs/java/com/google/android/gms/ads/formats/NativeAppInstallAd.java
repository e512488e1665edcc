/*
 * Stand-in for the Google Mobile Ads SDK's NativeAppInstallAd: the stand-in AdLoader always ends
 * in no fill, so no such ad is ever delivered; only the type and its listener exist.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public interface NativeAppInstallAd {
    VideoController getVideoController();

    void destroy();

    interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
