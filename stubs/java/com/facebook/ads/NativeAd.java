/*
 * Stand-in for Facebook Audience Network's NativeAd: the stand-in NativeAdsManager always ends in
 * no fill, so no such ad is ever delivered.
 */
package com.facebook.ads;

public interface NativeAd extends NativeAdBase {
}
