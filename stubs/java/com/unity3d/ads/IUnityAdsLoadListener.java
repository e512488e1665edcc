/*
 * Stand-in for Unity Ads' IUnityAdsLoadListener: with the stand-in UnityAds.load only
 * onUnityAdsFailedToLoad is ever called, posted on the main looper.
 */
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId);
}
