/*
 * Stand-in for Unity Ads' BannerViewCache. The stand-in BannerView never caches itself (it has no
 * view id), so the cache is always empty.
 */
package com.unity3d.services.banners;

public final class BannerViewCache {
    private static final BannerViewCache INSTANCE = new BannerViewCache();

    private BannerViewCache() {
    }

    public static BannerViewCache getInstance() {
        return INSTANCE;
    }

    public BannerView getBannerView(String viewId) {
        return null;
    }

    public void removeBannerView(String viewId) {
    }
}
