/*
 * Stand-in for the Google Mobile Ads SDK's banner view base: a plain empty FrameLayout that can
 * be added to layouts. A load never fills: the listener gets onAdFailedToLoad(ERROR_CODE_NO_FILL),
 * posted on the main looper as the SDK would; nothing is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {
    private AdListener adListener;

    protected BaseAdView(Context context) {
        super(context);
    }

    /** The stand-in requests nothing, so the unit id is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Delivers the no-fill failure later on the main looper, unless the view was destroyed. */
    protected void loadNoFill() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
