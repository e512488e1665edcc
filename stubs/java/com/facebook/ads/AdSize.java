/*
 * Stand-in for Facebook Audience Network's AdSize: the banner size the ad layer asks for (full
 * width, 50 dp high). The stand-in AdView stays empty whatever size it is given.
 */
package com.facebook.ads;

public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
