/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd: every load ends in
 * onAdFailedToLoad(ERROR_CODE_NO_FILL), posted on the main looper as the SDK would; isLoaded()
 * stays false and show() shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    /** The stand-in requests nothing, so the unit id is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /** No ad was ever served, so there is no response. */
    public ResponseInfo getResponseInfo() {
        return null;
    }

    public String getMediationAdapterClassName() {
        return null;
    }
}
