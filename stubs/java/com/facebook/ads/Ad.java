/*
 * Stand-in for Facebook Audience Network's Ad: the ad object handed to listeners (the stand-in
 * InterstitialAd and AdView, whose loads always end in no fill).
 */
package com.facebook.ads;

public interface Ad {
}
