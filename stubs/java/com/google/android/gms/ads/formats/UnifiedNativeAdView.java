/*
 * Stand-in for the Google Mobile Ads SDK's UnifiedNativeAdView: a plain empty FrameLayout; the
 * stand-in SDK never delivers a native ad, so nothing is shown or released.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    /** The media view is never drawn, so it is not kept. */
    public void setMediaView(View mediaView) {
    }

    public void destroy() {
    }
}
