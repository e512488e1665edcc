/*
 * Stand-in for Unity Ads' IUnityAdsInitializationListener: the stand-in UnityAds.initialize calls
 * onInitializationComplete at once.
 */
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
