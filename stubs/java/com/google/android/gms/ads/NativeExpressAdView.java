/*
 * Stand-in for the Google Mobile Ads SDK's NativeExpressAdView: a plain empty view (see
 * BaseAdView for pause, resume and destroy); it never holds an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends BaseAdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
