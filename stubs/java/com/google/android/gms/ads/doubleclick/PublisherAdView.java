/*
 * Stand-in for the Google Mobile Ads SDK's PublisherAdView (Ad Manager banner): a plain empty
 * view; every load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL), posted on the main looper (see
 * BaseAdView).
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public class PublisherAdView extends BaseAdView {
    public PublisherAdView(Context context) {
        super(context);
    }

    /** Nothing is drawn, so the sizes are not kept. */
    public void setAdSizes(AdSize... adSizes) {
    }

    public void loadAd(PublisherAdRequest publisherAdRequest) {
        loadNoFill();
    }
}
