/*
 * Stand-in for Facebook Audience Network's AdSettings. The stand-in SDK never shows a video, so
 * the autoplay settings have nothing to act on.
 */
package com.facebook.ads;

public final class AdSettings {
    private AdSettings() {
    }

    public static void setVideoAutoplay(boolean autoplay) {
    }

    public static void setVideoAutoplayOnMobile(boolean autoplayOnMobile) {
    }
}
