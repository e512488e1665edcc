/*
 * Loads a fixed-size Google Mobile Ads publisher banner for the configured banner unit and reports
 * request, load, failure and click events through AdEventDispatcher. loadBanner supplies the unit
 * id and size, and loadBannerAd validates its inputs and builds the view. It then attaches a
 * listener that either places the view in the container or hands it over untouched for placeholder
 * styles. Finally it starts the request built by buildRequest.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class DfpBannerLoader {

    /**
     * Builds the ad request, asking for non-personalized ads when configured.
     */
    public static PublisherAdRequest buildRequest() {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        // Network extras are added only when non-personalized ads are configured; otherwise the
        // request carries no extras bundle.
        if (AdConfig.isNonPersonalizedAds()) {
            builder.addNetworkExtrasBundle(AdMobAdapter.class, buildExtras());
        }
        return builder.build();
    }

    private static Bundle buildExtras() {
        Bundle extras = new Bundle();
        // To request a non-personalized ad.
        extras.putString("npa", "1");
        return extras;
    }

    public static void loadBanner(final Context context, final ViewGroup adContainer,
                                  final AdStyle style, final AdCallback cb) {
        loadBannerAd(context, adContainer, AdConfig.pubBannerId, AdSize.BANNER, style, cb);
    }

    private static void loadBannerAd(final Context context, final ViewGroup adContainer,
                                     String adUnitId, AdSize adSize, final AdStyle style, final AdCallback cb) {
        try {
            // The request event is dispatched before any validation, so callers see a request even
            // when the checks below fail at once.
            AdEventDispatcher.onAdRequest(cb, adUnitId);

            if (null == context || null == adContainer || TextUtils.isEmpty(adUnitId)) {
                // adContainer may be null here and is still passed along, so the failure is
                // reported against whatever container was given.
                AdEventDispatcher.onAdFailed(AdNetwork.DFP, adContainer, "DFP (Banner): The Context or ViewGroup or Ad Unit Id must not be null", cb);
                return;
            }
            // Is the ad unit id configured?
            if (!AdConfigLoader.isValidAdId(adUnitId)) {
                AdEventDispatcher.onAdFailed(AdNetwork.DFP, adContainer, "DFP (Banner): UnitId is not used", cb);
                return;
            }

            // The view joins the container only once onAdLoaded runs, so a failed load leaves the
            // container's current children in place.
            final PublisherAdView adView = new PublisherAdView(context);
            adView.setAdUnitId(adUnitId);
            adView.setAdSizes(adSize);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Placeholder styles get the loaded view through the callback without the
                    // container being touched, leaving placement to the receiver.
                    if (PlaceholderStyle.isPlaceholder(style)) {
                        AdEventDispatcher.onAdLoaded(AdNetwork.DFP, adContainer, adView, cb);
                    } else {
                        try {
                            // Existing children are cleared first so the container holds only this
                            // banner.
                            adContainer.removeAllViews();
                            adContainer.addView(adView);
                            adContainer.setVisibility(View.VISIBLE);
                            AdEventDispatcher.onAdLoaded(AdNetwork.DFP, adContainer, adView, cb);
                        } catch (Throwable th) {
                            AdEventDispatcher.onAdFailed(AdNetwork.DFP, adContainer, "DFP (Banner): " + th.getMessage(), cb);
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The failed view is destroyed here since it was never added to the container.
                    adView.destroy();
                    AdEventDispatcher.onAdFailed(AdNetwork.DFP, adContainer, "DFP (Banner): " + AdMobHelper.getErrorMessage(errorCode), cb);
                }

                @Override
                public void onAdClicked() {
                    AdEventDispatcher.onAdClicked(AdNetwork.DFP, adContainer, cb);
                }
            });
            adView.loadAd(buildRequest());
        } catch (Throwable th) {
            // Anything thrown while building or requesting the ad is reported as a failure instead
            // of propagating to the caller.
            AdEventDispatcher.onAdFailed(AdNetwork.DFP, adContainer, "DFP (Banner): " + th.getMessage(), cb);
        }
    }
}
