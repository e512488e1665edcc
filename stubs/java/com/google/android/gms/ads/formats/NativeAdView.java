/*
 * Stand-in for the Google Mobile Ads SDK's native ad view base: a plain empty FrameLayout. The
 * stand-in SDK never delivers a native ad, so there is nothing to release.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public void destroy() {
    }
}
