/*
 * Loads a Unity Ads banner into a container and reports request, load, click and failure through
 * AdEventDispatcher. loadBannerAd checks SDK state, configured ids, inputs and an Activity
 * context, in that order, before creating a BannerView. It then registers a BannerLoadListener and
 * starts its timeout after calling load(). The listener shares a lock and a completed flag between
 * the SDK callbacks and a main-thread timeout task, so only the first outcome reaches the caller.
 * destroyBanner tears down a banner left as the container's first child.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appsupport.internal.ads.app.AdSdkInitializer;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorCode;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.BannerViewCache;
import com.unity3d.services.banners.UnityBannerSize;

import java.lang.reflect.Method;

public class UnityBannerLoader {

    /**
     * Only the first child is checked, and errors are swallowed so this can be called on any
     * container.
     */
    public static void destroyBanner(ViewGroup adContainer) {
        try {
            if (null != adContainer && adContainer.getChildCount() > 0) {
                View rootAdView = adContainer.getChildAt(0);
                if (rootAdView instanceof BannerView) {
                    ((BannerView) rootAdView).destroy();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public static void loadBanner(final Context context, final ViewGroup adContainer,
                                  final AdStyle style, final AdCallback cb) {
        loadBannerAd(context, adContainer, AdConfig.unityBannerId, style, cb);
    }

    private static void loadBannerAd(final Context context, final ViewGroup adContainer,
                                     final String placementId, final AdStyle style, final AdCallback cb) {
        try {
            // Dispatched before any check, so every attempt is reported as a request even if it
            // fails below.
            AdEventDispatcher.onAdRequest(cb, placementId);

            // Loading proceeds while the SDK is still initializing, not only after initialization
            // has finished.
            if (!UnityAds.isSupported() || (!UnityAds.isInitialized() && !AdSdkInitializer.isUnityInitializing())) {
                AdEventDispatcher.onAdFailed(AdNetwork.UNITY, adContainer, "Unity (Banner): UnityAds SDK is not supported or is not has been initialized.", cb);
                return;
            }

            // Ensure game id is configured
            if (!AdConfigLoader.isValidAdId(AdConfig.unityGameId)) {
                AdEventDispatcher.onAdFailed(AdNetwork.UNITY, adContainer, "Unity (Banner): GameId has not been configured or Invalid", cb);
                return;
            }
            // Ensure placement id is valid
            else if (!AdConfigLoader.isValidAdId(placementId)) {
                AdEventDispatcher.onAdFailed(AdNetwork.UNITY, adContainer, "Unity (Banner): PlacementId has not been configured or Invalid", cb);
                return;
            }

            // Context and container are checked after the id checks, so a bad id is reported first
            // even when these are null.
            if (null == context || null == adContainer) {
                AdEventDispatcher.onAdFailed(AdNetwork.UNITY, adContainer, "Unity (Banner): The Context or ViewGroup is null", cb);
                return;
            }

            // Unity banners need an Activity context
            if (!(context instanceof Activity)) {
                AdEventDispatcher.onAdFailed(AdNetwork.UNITY, adContainer, "Unity (Banner): Unity Ads requires an Activity context to load ads", cb);
                return;
            }

            final BannerView adView = new BannerView((Activity) context, placementId, UnityBannerSize.getDynamicSize(context));
            // The view id is read by reflection and may be null. It becomes the listener's
            // viewId, which is used as the BannerViewCache key and to choose the timeout.
            String adViewId = BannerLoadListener.extractViewId(adView);
            BannerLoadListener listener = new BannerLoadListener(adViewId) {
                @Override
                public void onLoaded(BannerView bannerAdView) {
                    // For placeholder styles the banner goes to the callback and the container is
                    // left untouched.
                    if (PlaceholderStyle.isPlaceholder(style)) {
                        AdEventDispatcher.onAdLoaded(AdNetwork.UNITY, adContainer, bannerAdView, cb);
                    } else {
                        try {
                            adContainer.removeAllViews();
                            // The banner wraps its content and is centered through FrameLayout
                            // layout params.
                            adContainer.addView(bannerAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                            adContainer.setVisibility(View.VISIBLE);
                            AdEventDispatcher.onAdLoaded(AdNetwork.UNITY, adContainer, bannerAdView, cb);
                        } catch (Throwable th) {
                            AdEventDispatcher.onAdFailed(AdNetwork.UNITY, adContainer, "UNITY (Banner): " + th.getMessage(), cb);
                        }
                    }
                }

                @Override
                public void onFailed(BannerView banner, BannerErrorInfo errorInfo) {
                    // Destroys the captured adView rather than the banner argument, which the
                    // timeout passes as null.
                    adView.destroy();
                    // errorInfo is read only when non-null; the timeout path always supplies one.
                    AdEventDispatcher.onAdFailed(AdNetwork.UNITY, adContainer, errorInfo != null ?
                            "UNITY (Banner): " + errorInfo.errorMessage + ", errorCode: " + errorInfo.errorCode.name() : "FAN (UNITY): null message", cb);
                }

                @Override
                public void onBannerClick(BannerView view) {
                    AdEventDispatcher.onAdClicked(AdNetwork.UNITY, adContainer, cb);
                }
            };
            adView.setListener(listener);
            adView.load();
            // Fail the load if no callback arrives in time
            listener.startTimeout();
        } catch (Throwable th) {
            AdEventDispatcher.onAdFailed(AdNetwork.UNITY, adContainer, "UNITY (Banner): " + th.getMessage(), cb);
        }
    }

    /**
     * Subclasses override onLoaded and onFailed. The final SDK callbacks and the timeout all pass
     * through the lock and the completed flag, so at most one of them reaches these hooks. Clicks
     * are not gated.
     */
    private static class BannerLoadListener extends BannerView.Listener {
        private final Object lock = new Object();
        private TimeoutTask timeoutTask;
        private Handler handler;
        /**
         * Set once by the first outcome and never reset; it is read and written only while holding
         * lock.
         */
        private boolean completed;
        private String viewId;

        private BannerLoadListener(String viewId) {
            timeoutTask = new TimeoutTask();
            this.viewId = viewId;
            // The handler is bound to the main looper, so the timeout runs on the main thread
            // whichever thread created the listener.
            this.handler = new Handler(Looper.getMainLooper());
        }

        public void onLoaded(BannerView bannerAdView) {
        }

        public void onFailed(BannerView banner, BannerErrorInfo errorInfo) {
        }

        @Override
        public final void onBannerLoaded(BannerView bannerAdView) {
            synchronized (lock) {
                if (!completed) {
                    // Marks completion and removes the pending timeout before calling the hook, so
                    // a timeout that still runs finds completed already set.
                    cancelTimeout();
                    onLoaded(bannerAdView);
                }
            }
        }

        @Override
        public final void onBannerFailedToLoad(final BannerView banner, final BannerErrorInfo errorInfo) {
            synchronized (lock) {
                if (!completed) {
                    cancelTimeout();
                    onFailed(banner, errorInfo);
                }
            }
        }

        /**
         * Called only while holding lock; setting completed here is what blocks the later
         * callbacks and the timeout.
         */
        private void cancelTimeout() {
            completed = true;
            if (handler != null) {
                try { handler.removeCallbacks(timeoutTask); } catch (Throwable ignore) {}
            }
        }

        private void startTimeout() {
            synchronized (lock) {
                // A result the SDK already delivered during load() needs no timeout.
                if (handler != null && !completed) {
                    // A non-empty view id gives a 3000 ms wait, and a null or empty id gives 6000
                    // ms.
                    long timeout = (!StringUtils.isEmpty(viewId) ? 3000 : 6000);
                    try { handler.postDelayed(timeoutTask, timeout); } catch (Throwable ignore) {}
                }
            }
        }

        /**
         * getDeclaredMethod searches only the banner's runtime class, so an inherited getViewId is
         * not found. Any failure or non-String result yields null.
         */
        private static String extractViewId(BannerView adView) {
            try {
                Method viewIdMethod = adView.getClass().getDeclaredMethod("getViewId");
                viewIdMethod.setAccessible(true);
                Object viewIdObj = viewIdMethod.invoke(adView);
                if (viewIdObj instanceof String) {
                    return (String) viewIdObj;
                }
            } catch (Throwable th) {
                // Method may not exist
            }
            return null;
        }

        private class TimeoutTask implements Runnable {
            @Override
            public void run() {
                // With a view id, the cache is consulted first. If it still holds a banner for
                // this id, the task returns without failing or marking completion; otherwise the
                // id is removed and the failure path below runs.
                if (!StringUtils.isEmpty(viewId)) {
                    try {
                        // Reused ?
                        BannerView bannerAdView = BannerViewCache.getInstance().getBannerView(viewId);
                        if (null != bannerAdView) {
                            return;
                        }
                        BannerViewCache.getInstance().removeBannerView(viewId);
                    } catch (Throwable th) {
                        // BannerViewCache may not be available
                    }
                }
                // Takes the same lock as the SDK callbacks, so a late onBannerLoaded and the
                // timeout cannot both report.
                synchronized (lock) {
                    if (!completed) {
                        completed = true;
                        // The timeout reports through onFailed with a null banner and an UNKNOWN
                        // error code.
                        onFailed(null, new BannerErrorInfo("Timed out while load Unity Banner", BannerErrorCode.UNKNOWN));
                    }
                }
            }
        }
    }

}
