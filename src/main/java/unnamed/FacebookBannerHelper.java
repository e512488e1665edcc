/*
 * Loads and tears down Facebook Audience Network banners in a container ViewGroup. loadBanner uses
 * the placement ID from AdConfig and the 50-dp-high banner size, reports the request, and
 * validates the inputs. It then builds a load config whose listener forwards load, error and click
 * events through AdEventDispatcher. destroyBanner releases whatever ad the container's first child
 * holds, either a banner view or a native ad stored under AdEventDispatcher.AD_TAG.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdBase;

public class FacebookBannerHelper {
    /**
     * Only child 0 is inspected. A banner view is destroyed directly; otherwise a native ad object
     * in the tag is unregistered from its view and then destroyed.
     */
    public static void destroyBanner(final ViewGroup adview) {
        if (adview != null && adview.getChildCount() > 0) {
            try {
                View v = adview.getChildAt(0);
                if (v != null) {
                    Object tag = v.getTag(AdEventDispatcher.AD_TAG);
                    if (v instanceof AdView) {
                        ((AdView) v).destroy();
                    } else if (tag instanceof NativeAdBase) {
                        NativeAdBase nba = (NativeAdBase) tag;
                        nba.unregisterView();
                        nba.destroy();
                    }
                }
            } catch (final Throwable ignore) {}
        }
    }

    public static void loadBanner(final Context context, final ViewGroup container, final AdStyle style, final AdCallback callback) {
        loadBannerWithPlacement(context, container, AdConfig.fbBannerId, AdSize.BANNER_HEIGHT_50, style, callback);
    }

    private static void loadBannerWithPlacement(final Context context, final ViewGroup container, final String placementID, final AdSize size, final AdStyle style, final AdCallback callback) {
        try {
            // The request is reported before validation, so onAdRequest fires even for calls that
            // fail immediately.
            AdEventDispatcher.onAdRequest(callback, placementID);
            if (context == null || container == null || TextUtils.isEmpty(placementID)) {
                AdEventDispatcher.onAdFailed(AdNetwork.FAN, container, "FAN (Banner): Context or AdContainer or PlacementID must not be null", callback);
            } else if (!AdConfigLoader.isValidAdId(placementID)) {
                AdEventDispatcher.onAdFailed(AdNetwork.FAN, container, "FAN (Banner): PlacementID has not been configured or Invalid", callback);
            } else {
                final AdView adView = new AdView(context, placementID, size);
                adView.loadAd(adView.buildLoadAdConfig()
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded(final Ad ad) {
                                // Placeholder styles receive the unattached adView and leave the
                                // container untouched.
                                if (PlaceholderStyle.isPlaceholder(style)) {
                                    AdEventDispatcher.onAdLoaded(AdNetwork.FAN, container, adView, callback);
                                } else {
                                    try {
                                        container.removeAllViews();
                                        container.addView(adView);
                                        container.setVisibility(View.VISIBLE);
                                        // Here the callback receives the SDK's Ad object, whereas
                                        // the placeholder path passes the AdView itself.
                                        AdEventDispatcher.onAdLoaded(AdNetwork.FAN, container, ad, callback);
                                    } catch (final Throwable t) {
                                        AdEventDispatcher.onAdFailed(AdNetwork.FAN, container, "FAN (Banner): " + t.getMessage(), callback);
                                    }
                                }
                            }

                            @Override
                            public void onError(final Ad ad, final AdError adError) {
                                // The failed view is destroyed first, and a null AdError still
                                // produces a failure with a fixed message.
                                adView.destroy();
                                AdEventDispatcher.onAdFailed(AdNetwork.FAN, container, adError != null ? "FAN (Banner): " + adError.getErrorMessage() : "FAN (Banner): null message", callback);
                            }

                            @Override
                            public void onAdClicked(final Ad ad) {
                                // A click sets the click flag when tracking is on, so a later
                                // failure on this container is forwarded.
                                AdEventDispatcher.onAdClicked(AdNetwork.FAN, container, callback);
                            }

                            @Override
                            public void onLoggingImpression(final Ad ad) {

                            }
                        })
                        .build());
            }
        } catch (final Throwable t) {
            // Exceptions during view creation or load setup are reported as failures carrying
            // their message.
            AdEventDispatcher.onAdFailed(AdNetwork.FAN, container, "FAN (Banner): " + t.getMessage(), callback);
        }
    }
}
