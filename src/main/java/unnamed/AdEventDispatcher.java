/*
 * Routes ad lifecycle events from the banner helpers to an AdCallback, logging when AdLog is
 * enabled and doing nothing when the callback is null. When click tracking is on, a click stores a
 * Boolean tag on the container. A later failure for a container whose first child is an ad view is
 * passed on only if that tag is set, and the tag is then cleared; otherwise the failure is only
 * logged. onAdRequest swallows any Throwable from the callback, while the load, click and failure
 * callbacks let exceptions through.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AdEventDispatcher {
    // View tag keys: the loaded ad object and the "ad clicked" flag
    static final int AD_TAG = 268435458;
    private static final int IS_AD_CLICKED_TAG = 268435459;

    private static boolean isTrackingEnabled() {
        return AdConfig.clickTrackingEnabled;
    }

    /**
     * True only when the container's first child is an AdMob, publisher or Facebook banner view;
     * later children are not checked.
     */
    private static boolean hasAdView(final ViewGroup view) {
        return view != null && view.getChildCount() > 0 && isAdView(view.getChildAt(0));
    }

    private static boolean isAdView(final View view) {
        return view instanceof AdView || view instanceof PublisherAdView || view instanceof com.facebook.ads.AdView;
    }

    /**
     * A missing tag, a non-Boolean tag or a null view all count as not clicked.
     */
    private static boolean isAdClicked(final ViewGroup view) {
        try {
            if (view != null) {
                final Object tag = view.getTag(IS_AD_CLICKED_TAG);
                return (tag instanceof Boolean && (Boolean) tag);
            }
        } catch (Throwable ignore) {}
        return false;
    }

    private static void setAdClicked(final ViewGroup view, final Boolean clicked) {
        try {
            if (view != null) {
                view.setTag(IS_AD_CLICKED_TAG, clicked);
            }
        } catch (Throwable ignore) {}
    }

    public static void onAdFailed(final AdNetwork network, final ViewGroup view, String message, final AdCallback callback) {
        if (AdLog.isEnabled()) AdLog.error("Ad Failed, msg: " + message);
        if (callback != null) {
            // With tracking off, or no ad view in the container, every failure reaches the
            // callback.
            if (isTrackingEnabled() && hasAdView(view)) {
                final boolean clicked = isAdClicked(view);
                // Example: an ad is shown, the user clicks it (tag true), and the next load fails,
                // so the tag is reset to false and the callback is told. Without a click the
                // failure is dropped after logging.
                if (clicked) {
                    setAdClicked(view, false);
                    callback.onAdFailed(network, view, message);
                } else {
                    if (AdLog.isEnabled()) AdLog.error("View already has an ad and it not yet clicked. It's not throw any an error as onNAdError()");
                }
            } else {
                callback.onAdFailed(network, view, message);
            }
        }
    }

    public static void onAdRequest(final AdCallback callback, final String unitId) {
        if (callback != null) {
            try {
                callback.onAdRequest(unitId);
            } catch (Throwable ignore) {}
        }
    }

    public static void onAdLoaded(final AdNetwork network, final ViewGroup view, final Object ad, final AdCallback callback) {
        if (AdLog.isEnabled()) AdLog.debug("Ad Loaded: " + network.name());
        if (callback != null) {
            callback.onAdLoaded(network, view, ad);
        }
    }

    public static void onAdClicked(final AdNetwork network, final ViewGroup view, final AdCallback callback) {
        if (AdLog.isEnabled()) AdLog.debug("Ad Clicked: " + network.name());
        if (callback != null) {
            // The click flag is stored only while tracking is on, matching the check in
            // onAdFailed.
            if (isTrackingEnabled()) {
                setAdClicked(view, true);
            }
            callback.onAdClicked(network);
        }
    }
}
