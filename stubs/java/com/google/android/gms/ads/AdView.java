/*
 * Stand-in for the Google Mobile Ads SDK's AdView: a plain empty view; every load ends in
 * onAdFailedToLoad(ERROR_CODE_NO_FILL), posted on the main looper (see BaseAdView).
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }

    /** Nothing is drawn, so the size is not kept. */
    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
        loadNoFill();
    }
}
