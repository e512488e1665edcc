/*
 * Loads ads from the MAD network through NativeAdLoader and shows the result in a caller's
 * container. When the loader hands back no view, it binds the returned details into an inflated
 * layout. The loadBanner overloads all funnel into loadAdOfType, whose listener either passes the
 * ad straight to the callback for placeholder styles or places a NativeAdView in the container.
 * Load, click and failure events are reported through AdEventDispatcher. destroyNativeAd and
 * pauseNativeAd act only on the container's first child, and resolveLayout lets a FallbackStyle
 * swap the layout used for inflation.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appsupport.madnetwork.ads.AdType;
import androidx.appsupport.madnetwork.ads.BitmapLoadTask;
import androidx.appsupport.madnetwork.ads.NativeAdListener;
import androidx.appsupport.madnetwork.ads.NativeAdLoader;
import androidx.appsupport.madnetwork.model.NativeMAdDetails;
import androidx.appsupport.madnetwork.widget.MediaView;
import androidx.appsupport.madnetwork.widget.NativeAdView;

import java.util.Arrays;

public class MadBannerHelper {

    /**
     * Only child 0 is inspected, which matches the loader below: it clears the container before
     * adding its single ad view. Any error is swallowed so teardown never throws.
     */
    public static void destroyNativeAd(ViewGroup adContainer) {
        try {
            if (null != adContainer && adContainer.getChildCount() > 0) {
                View rootAdView = adContainer.getChildAt(0);
                if (rootAdView instanceof NativeAdView) {
                    ((NativeAdView) rootAdView).releaseMediaView();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Pauses media playback of the first child only; the container and any other children are left
     * as they are.
     */
    public static void pauseNativeAd(ViewGroup adContainer) {
        try {
            if (null != adContainer && adContainer.getChildCount() > 0) {
                View rootAdView = adContainer.getChildAt(0);
                if (rootAdView instanceof NativeAdView) {
                    ((NativeAdView) rootAdView).pauseMediaView();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public static void loadBanner(final Context context, final ViewGroup adContainer, final AdStyle style,
                                  final AdCallback cb) {
        // Callers passing a style and callback always get a non-test load.
        loadBanner(context, adContainer, false, style, cb);
    }

    public static void loadBanner(final Context context, final ViewGroup adContainer, boolean testMode) {
        // Test loads through this overload have no style and no callback, so every dispatch for
        // them receives a null callback.
        loadBanner(context, adContainer, testMode, null, null);
    }

    public static void loadBanner(final Context context, final ViewGroup adContainer, boolean testMode,
                                  final AdStyle style, final AdCallback cb) {
        loadAdOfType(context, adContainer, AdType.TYPE_BANNER, testMode, style, cb);
    }

    private static void loadAdOfType(final Context context, final ViewGroup adContainer,
                                     final AdType adType, final boolean testMode,
                                     final AdStyle style, final AdCallback cb) {
        try {
            // A null container is still passed along so the failure can be reported against it.
            if (null == context || null == adContainer || null == adType) {
                AdEventDispatcher.onAdFailed(AdNetwork.MAD, adContainer, "MAD: Context or AdContainer is null", cb);
                return;
            }

            // A test load is refused when first-ad caching is off or the user is premium. For
            // example, testMode=true with firstAdCache=false fails here without creating a loader,
            // while testMode=false skips this check entirely.
            if (testMode && (!AdConfig.firstAdCache || PremiumChecker.isPremium(context))) {
                AdEventDispatcher.onAdFailed(AdNetwork.MAD, adContainer, "MAD: Upgraded to premium or FIRST_AD_CACHE=false", cb);
                return;
            }

            NativeAdLoader loader = new NativeAdLoader(context).setNativeType(adType);
            // setRenderView is true only for TYPE_BANNER; whenever onAdBound receives a null view,
            // the layout is inflated there instead.
            loader.setRenderView(adType == AdType.TYPE_BANNER).setPreload(AdConfig.madPreload)
                    .setTestMode(testMode)
                    .setListener(new NativeAdListener() {
                        @Override
                        public void onAdBound(NativeAdView adView, NativeMAdDetails nativeMAd) {
                            // For placeholder styles the ad details, not a view, go to the
                            // callback and the container is left alone.
                            if (PlaceholderStyle.isPlaceholder(style)) {
                                AdEventDispatcher.onAdLoaded(AdNetwork.MAD, adContainer, nativeMAd, cb);
                                return;
                            }
                            try {
                                NativeAdView nativeAdView = adView;
                                // A view supplied by the loader is used as is; binding below
                                // happens only for views inflated here.
                                if (null == nativeAdView) {
                                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    if (null != inflater) {
                                        // TYPE_NATIVE_BANNER uses the single native-banner layout.
                                        // Every other type gets the large layout, with a
                                        // horizontal alternative picked through resolveLayout.
                                        if (adType == AdType.TYPE_NATIVE_BANNER) {
                                            nativeAdView = (NativeAdView) inflater.inflate(resolveLayout(style, R.layout.ap_ad_mad_native_banner), adContainer, false);
                                            // Passing this listener makes clicks on the registered
                                            // views reach onAdClicked below.
                                            bindNativeAd(nativeAdView, nativeMAd, style, this);
                                        } else {
                                            nativeAdView = (NativeAdView) inflater.inflate(resolveLayout(style,
                                                    R.layout.ap_ad_mad_native_large, R.layout.ap_ad_mad_native_large_horizontal), adContainer, false);
                                            bindMediaNativeAd(nativeAdView, nativeMAd, style, this);
                                        }
                                    }
                                }

                                // A null view here means the loader gave none and the inflater was
                                // unavailable, so nothing was inflated.
                                if (null != nativeAdView) {
                                    adContainer.removeAllViews();
                                    adContainer.addView(nativeAdView);
                                    adContainer.setVisibility(View.VISIBLE);
                                    AdEventDispatcher.onAdLoaded(AdNetwork.MAD, adContainer, nativeMAd, cb);
                                } else {
                                    // Routes through this listener's own onAdFailed, which
                                    // forwards to AdEventDispatcher with the callback.
                                    onAdFailed(adType.name() + ": adView is null");
                                }
                            } catch (Throwable th) {
                                // Inflation, binding or container errors all end here as a failure
                                // tagged with the ad type name.
                                AdEventDispatcher.onAdFailed(AdNetwork.MAD, adContainer, adType.name() + ": " + th.getMessage(), cb);
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            AdEventDispatcher.onAdClicked(AdNetwork.MAD, adContainer, cb);
                        }

                        @Override
                        public void onAdFailed(String msg) {
                            AdEventDispatcher.onAdFailed(AdNetwork.MAD, adContainer, msg, cb);
                        }
                    }).load();
        } catch (Throwable th) {
            AdEventDispatcher.onAdFailed(AdNetwork.MAD, adContainer, "MAD:" + th.getMessage(), cb);
        }
    }

    // Native banner
    public static void bindNativeAd(NativeAdView nativeAdView, NativeMAdDetails nativeMAd,
                                    AdStyle style, NativeAdListener listener) {
        // The layout must define these ids. When called from onAdBound, a missing one throws at
        // first use and is reported as a failure by that method's catch.
        ImageView adIcon = nativeAdView.findViewById(R.id.mad_ad_icon);
        TextView adTitle = nativeAdView.findViewById(R.id.mad_ad_title);
        TextView adBody = nativeAdView.findViewById(R.id.mad_ad_body);
        TextView adCallToAction = nativeAdView.findViewById(R.id.mad_ad_cta);
        // Set native ad
        BitmapLoadTask.load(nativeMAd.getIconUrl(), adIcon);
        // A missing title or body clears the field to empty text, while a missing call to action
        // leaves whatever text the layout already had.
        adTitle.setText(nativeMAd.hasTitle() ? StringUtils.cleanText(nativeMAd.getTitle()) : "");
        adBody.setText(nativeMAd.hasBody() ? StringUtils.cleanText(nativeMAd.getBody()) : "");
        if (nativeMAd.hasCallToAction()) {
            adCallToAction.setText(StringUtils.cleanText(nativeMAd.getCallToAction()));
        }

        // Apply custom style for views
        AdViewStyler.applyStyle(style, nativeAdView, adIcon, adTitle,
                null, null, null, null, adBody, adCallToAction);

        // Register the views that receive click events
        nativeAdView.registerClickableViews(Arrays.asList(adIcon, adTitle, adCallToAction), nativeMAd, listener);
    }

    // Media native
    public static void bindMediaNativeAd(NativeAdView nativeAdView, NativeMAdDetails nativeMAd,
                                         AdStyle style, NativeAdListener listener) {
        // Same binding as bindNativeAd plus a MediaView, which is also registered for clicks.
        ImageView adIcon = nativeAdView.findViewById(R.id.mad_ad_icon);
        MediaView mediaView = nativeAdView.findViewById(R.id.mad_media_view);
        TextView adTitle = nativeAdView.findViewById(R.id.mad_ad_title);
        TextView adBody = nativeAdView.findViewById(R.id.mad_ad_body);
        TextView adCallToAction = nativeAdView.findViewById(R.id.mad_ad_cta);
        // Set native ad
        BitmapLoadTask.load(nativeMAd.getIconUrl(), adIcon);
        // Media counts as shown only when a style exists and asks for it, so a null style turns
        // the ad recycler off.
        boolean mediaShown = null != style && style.isMediaShown();
        mediaView.setAdRecycler(mediaShown);
        // The cache state of the media image is checked first and handed to setMediaView together
        // with the ad details.
        boolean imageCached = BitmapLoadTask.isCached(nativeAdView.getContext(), nativeMAd.getMediaUrl());
        nativeAdView.setMediaView(mediaView, imageCached, nativeMAd);
        adTitle.setText(nativeMAd.hasTitle() ? StringUtils.cleanText(nativeMAd.getTitle()) : "");
        adBody.setText(nativeMAd.hasBody() ? StringUtils.cleanText(nativeMAd.getBody()) : "");
        if (nativeMAd.hasCallToAction()) {
            adCallToAction.setText(StringUtils.cleanText(nativeMAd.getCallToAction()));
        }

        // Apply the styled height to the media view
        AdViewStyler.applyHeight(mediaView, style);

        // Apply custom style for views
        AdViewStyler.applyStyle(style, nativeAdView, adIcon, adTitle,
                null, null, null, null, adBody, adCallToAction);

        // Register the views that receive click events
        nativeAdView.registerClickableViews(Arrays.asList(adIcon, mediaView, adTitle, adCallToAction), nativeMAd, listener);
    }

    /**
     * Form with no separate fallback: the same id is passed as both the default and the fallback.
     */
    public static int resolveLayout(AdStyle style, int layoutId) {
        return resolveLayout(style, layoutId, layoutId);
    }

    /**
     * Returns the id chosen by a FallbackStyle. If the style is not a FallbackStyle, or it
     * resolves to 0, layoutId is returned. Android never uses 0 as a valid resource id, so 0 means
     * "none".
     */
    public static int resolveLayout(AdStyle style, int layoutId, int fallbackLayoutId) {
        // Starting at 0, the "none" value, means any style that is not a FallbackStyle, including
        // null since instanceof is false for null, returns layoutId.
        int resolvedId = 0;
        if (style instanceof FallbackStyle) {
            resolvedId = ((FallbackStyle) style).resolveOrDefault(layoutId, fallbackLayoutId);
        }
        // For example, a FallbackStyle resolving to 0 yields layoutId, while one resolving to the
        // horizontal layout's id yields that id.
        return resolvedId != 0 ? resolvedId : layoutId;
    }
}
