/*
 * Stand-in for the Google Mobile Ads SDK's NativeAppInstallAdView: a plain empty view (see
 * NativeAdView); it never shows an ad.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    /** The media view is never drawn, so it is not kept. */
    public void setMediaView(View mediaView) {
    }
}
