/*
 * Stand-in for Unity Ads' UnityBannerSize: the standard 320x50 dp banner. The stand-in BannerView
 * stays empty whatever size it is given.
 */
package com.unity3d.services.banners;

import android.content.Context;

public final class UnityBannerSize {
    private final int width;
    private final int height;

    private UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static UnityBannerSize getDynamicSize(Context context) {
        return new UnityBannerSize(320, 50);
    }
}
