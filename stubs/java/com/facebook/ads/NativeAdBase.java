/*
 * Stand-in for Facebook Audience Network's NativeAdBase: the stand-in SDK never delivers a native
 * ad, so only the type and the release calls the ad layer makes exist.
 */
package com.facebook.ads;

public interface NativeAdBase extends Ad {
    void unregisterView();

    void destroy();
}
