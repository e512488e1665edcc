/*
 * Builds AdMob requests, loads banners into a container ViewGroup, and pauses, resumes or destroys
 * whatever ad view sits as the container's first child. loadBanner picks an adaptive or
 * smart-sized banner from AdConfig. Both paths report the request first, validate the context,
 * container and unit ID, then load an AdView whose listener reports load, failure and open events
 * through AdEventDispatcher. Placeholder styles receive the loaded view without it being attached,
 * while other styles have the container's children replaced by it. Native ad objects are read from
 * AdEventDispatcher.AD_TAG on the child view so destroyAd can release them.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdMobHelper {
    /**
     * Both banner loaders build their request here, so the non-personalized flag in AdConfig
     * applies to every banner this class loads.
     */
    public static AdRequest buildAdRequest() {
        final AdRequest.Builder builder = new AdRequest.Builder();
        if (AdConfig.isNonPersonalizedAds()) {
            builder.addNetworkExtrasBundle(AdMobAdapter.class, createNpaExtras());
        }
        return builder.build();
    }

    /**
     * Network extras for the AdMob adapter with npa set to 1, the request extra that asks for
     * non-personalized ads.
     */
    private static Bundle createNpaExtras() {
        final Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Only the first child is considered, and native views are not paused; any Throwable is
     * swallowed.
     */
    public static void pauseAd(final ViewGroup adview) {
        if (adview != null && adview.getChildCount() > 0) {
            try {
                final View v = adview.getChildAt(0);
                if (v instanceof AdView) {
                    ((AdView) v).pause();
                } else if (v instanceof NativeExpressAdView) {
                    ((NativeExpressAdView) v).pause();
                } else if (v instanceof PublisherAdView) {
                    ((PublisherAdView) v).pause();
                }
            } catch (final Throwable ignore) {}
        }
    }

    public static void resumeAd(final ViewGroup adview) {
        if (adview != null && adview.getChildCount() > 0) {
            try {
                final View v = adview.getChildAt(0);
                if (v instanceof AdView) {
                    ((AdView) v).resume();
                } else if (v instanceof NativeExpressAdView) {
                    ((NativeExpressAdView) v).resume();
                } else if (v instanceof PublisherAdView) {
                    ((PublisherAdView) v).resume();
                }
            } catch (final Throwable ignore) {}
        }
    }

    /**
     * Unlike pauseAd and resumeAd, this also handles native ad views, releasing both the ad object
     * stored under AD_TAG and the view itself.
     */
    public static void destroyAd(final ViewGroup adview) {
        if (adview != null && adview.getChildCount() > 0) {
            try {
                final View v = adview.getChildAt(0);
                if (v instanceof AdView) {
                    ((AdView) v).destroy();
                } else if (v instanceof NativeExpressAdView) {
                    ((NativeExpressAdView) v).destroy();
                } else if (v instanceof PublisherAdView) {
                    ((PublisherAdView) v).destroy();
                } else if (v instanceof NativeAdView) {
                    final NativeAdView nv = (NativeAdView) v;
                    final Object tag = v.getTag(AdEventDispatcher.AD_TAG);
                    // The ad object is released only when both the tag and the view are
                    // app-install types; the view itself is destroyed in every NativeAdView case.
                    if (tag instanceof NativeAppInstallAd && nv instanceof NativeAppInstallAdView) {
                        final NativeAppInstallAdView nav = (NativeAppInstallAdView) nv;
                        final NativeAppInstallAd nias = (NativeAppInstallAd) tag;
                        final VideoController controller = nias.getVideoController();
                        // When the ad has video, the media view is cleared from the ad view before
                        // the ad is destroyed.
                        if (controller != null &&
                                controller.hasVideoContent()) {
                            nav.setMediaView(null);
                        }
                        nias.destroy();
                    }
                    nv.destroy();
                } else if (v instanceof UnifiedNativeAdView) {
                    final UnifiedNativeAdView nv = (UnifiedNativeAdView) v;
                    final Object tag = v.getTag(AdEventDispatcher.AD_TAG);
                    if (tag instanceof UnifiedNativeAd) {
                        final UnifiedNativeAd uad = (UnifiedNativeAd) tag;
                        final VideoController controller = uad.getVideoController();
                        if (controller != null &&
                                controller.hasVideoContent()) {
                            nv.setMediaView(null);
                        }
                        uad.destroy();
                    }
                    nv.destroy();
                }
            } catch (final Throwable ignore) {}
        }
    }

    /**
     * AdConfig.adAdaptiveBanner decides the size strategy; both branches use the same unit ID,
     * AdConfig.admobSmartBannerId.
     */
    public static void loadBanner(final Context context, final ViewGroup container, final AdStyle style, final AdCallback callback) {
        if (AdConfig.adAdaptiveBanner) {
            loadAdaptiveBanner(context, container, style, callback);
        } else {
            loadSmartBanner(context, container, AdSize.SMART_BANNER, style, callback);
        }
    }

    private static void loadSmartBanner(final Context context, final ViewGroup container, final AdSize size, final AdStyle style, final AdCallback callback) {
        try {
            // The request is reported before validation, so the callback sees onAdRequest even
            // when the call fails right after it.
            AdEventDispatcher.onAdRequest(callback, AdConfig.admobSmartBannerId);
            // A null context or container, or an empty unit ID, fails without creating an AdView;
            // a null container is still passed on to onAdFailed.
            if (context == null || container == null || TextUtils.isEmpty(AdConfig.admobSmartBannerId)) {
                AdEventDispatcher.onAdFailed(AdNetwork.ADM, container, "ADM (Banner): Context or AdContainer or UnitID must not be null", callback);
            } else if (!AdConfigLoader.isValidAdId(AdConfig.admobSmartBannerId)) {
                AdEventDispatcher.onAdFailed(AdNetwork.ADM, container, "ADM (Banner): UnitID has not been configured or Invalid", callback);
            } else {
                final AdView adView = new AdView(context);
                adView.setAdSize(size);
                adView.setAdUnitId(AdConfig.admobSmartBannerId);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // A placeholder style leaves the container as it is and hands adView to
                        // the callback to attach.
                        if (PlaceholderStyle.isPlaceholder(style)) {
                            AdEventDispatcher.onAdLoaded(AdNetwork.ADM, container, adView, callback);
                        } else {
                            try {
                                // Existing children are removed so the new banner becomes child 0,
                                // which pauseAd, destroyAd and AdEventDispatcher inspect.
                                container.removeAllViews();
                                container.addView(adView);
                                container.setVisibility(View.VISIBLE);
                                AdEventDispatcher.onAdLoaded(AdNetwork.ADM, container, adView, callback);
                            } catch (final Throwable t) {
                                AdEventDispatcher.onAdFailed(AdNetwork.ADM, container, "ADM (Banner): " + t.getMessage(), callback);
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(final int errorCode) {
                        // The AdView that failed to load is destroyed before the failure is
                        // reported, with text taken from getErrorMessage.
                        adView.destroy();
                        AdEventDispatcher.onAdFailed(AdNetwork.ADM, container, "ADM (Banner): " + getErrorMessage(errorCode), callback);
                    }

                    @Override
                    public void onAdOpened() {
                        // Opening the ad counts as a click, which sets the click flag when
                        // tracking is on.
                        AdEventDispatcher.onAdClicked(AdNetwork.ADM, container, callback);
                    }
                });
                adView.loadAd(AdMobHelper.buildAdRequest());
            }
        } catch (final Throwable t) {
            // Any exception from setup or from loadAd becomes an ad failure carrying the exception
            // message.
            AdEventDispatcher.onAdFailed(AdNetwork.ADM, container, "ADM (Banner): " + t.getMessage(), callback);
        }
    }

    private static void loadAdaptiveBanner(final Context context, final ViewGroup container, final AdStyle style, final AdCallback callback) {
        try {
            AdEventDispatcher.onAdRequest(callback, AdConfig.admobSmartBannerId);
            if (context == null || container == null || TextUtils.isEmpty(AdConfig.admobSmartBannerId)) {
                AdEventDispatcher.onAdFailed(AdNetwork.ADM, container, "ADM (AdaptiveBanner): Context or AdContainer or UnitID must not be null", callback);
            } else if (!AdConfigLoader.isValidAdId(AdConfig.admobSmartBannerId)) {
                AdEventDispatcher.onAdFailed(AdNetwork.ADM, container, "ADM (AdaptiveBanner): UnitID has not been configured or Invalid", callback);
            } else {
                final AdView adView = new AdView(context);
                adView.setAdUnitId(AdConfig.admobSmartBannerId);
                // The size is derived from the screen width, and getAdaptiveSize falls back to
                // SMART_BANNER if that derivation fails.
                adView.setAdSize(getAdaptiveSize(context));
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (PlaceholderStyle.isPlaceholder(style)) {
                            AdEventDispatcher.onAdLoaded(AdNetwork.ADM, container, adView, callback);
                        } else {
                            try {
                                container.removeAllViews();
                                container.addView(adView);
                                container.setVisibility(View.VISIBLE);
                                AdEventDispatcher.onAdLoaded(AdNetwork.ADM, container, adView, callback);
                            } catch (final Throwable t) {
                                AdEventDispatcher.onAdFailed(AdNetwork.ADM, container, "ADM (AdaptiveBanner): " + t.getMessage(), callback);
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(final int errorCode) {
                        adView.destroy();
                        AdEventDispatcher.onAdFailed(AdNetwork.ADM, container, "ADM (AdaptiveBanner): " + getErrorMessage(errorCode), callback);
                    }

                    @Override
                    public void onAdOpened() {
                        AdEventDispatcher.onAdClicked(AdNetwork.ADM, container, callback);
                    }
                });
                adView.loadAd(AdMobHelper.buildAdRequest());
            }
        } catch (final Throwable t) {
            AdEventDispatcher.onAdFailed(AdNetwork.ADM, container, "ADM (AdaptiveBanner): " + t.getMessage(), callback);
        }
    }

    /**
     * Converts the screen width from pixels to dp and asks for an anchored adaptive size for the
     * current orientation. Returns SMART_BANNER if resources or metrics are missing, if the SDK
     * returns null or INVALID, or if anything throws, including a null context.
     */
    public static AdSize getAdaptiveSize(final Context context) {
        AdSize size = null;
        try {
            final Resources res = context.getResources();
            if (res != null) {
                final DisplayMetrics dm = res.getDisplayMetrics();
                if (dm != null) {
                    // Example: a screen 1080 px wide at density 2.625 gives 411.43, truncated to
                    // 411 dp.
                    final int adWidth = (int) (dm.widthPixels / dm.density);
                    size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
                }
            }
        } catch (final Throwable ignore) {}
        return (size != null && size != AdSize.INVALID) ? size : AdSize.SMART_BANNER;
    }

    /**
     * Maps the four AdRequest error codes to text; any other code yields the unknown-error
     * message, and every result ends with the numeric code.
     */
    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "Internal error, errorCode= " + errorCode;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return " Invalid ad request, errorCode= " + errorCode;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "Network error, errorCode= " + errorCode;
            case AdRequest.ERROR_CODE_NO_FILL:
                return "No fill, errorCode= " + errorCode;
        }
        return "Unknown error, errorCode= " + errorCode;
    }
}
