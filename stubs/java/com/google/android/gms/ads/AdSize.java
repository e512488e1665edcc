/*
 * Stand-in for the Google Mobile Ads SDK's AdSize: the sizes the ad layer asks for, in dp. The
 * stand-in views stay empty whatever size they are given.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    /** Full width (-1), height fitted to the screen (-2). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    public static final AdSize INVALID = new AdSize(0, 0);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner of the given width (dp) at the standard banner height; INVALID for no width. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return width > 0 ? new AdSize(width, BANNER.height) : INVALID;
    }
}
