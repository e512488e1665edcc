/*
 * Loads batches of native ads, one network at a time, following the controller's network order.
 * Loaded ads go to loadedAds and are destroyed with the activity. loadAds picks the network at
 * attemptCount. The shared RetryCallback wraps the caller's callback: on failure it calls loadAds
 * again for the next index until maxAdCount attempts are used, then reports the last error and
 * resets. FAN loads through NativeAdsManager; ADM loads through AdLoader, in unified or
 * install/content formats chosen by NativeAdMode.
 */
package androidx.appsupport.internal.ads.app;

import android.text.TextUtils;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdConfig;
import unnamed.AdConfigLoader;
import unnamed.AdController;
import unnamed.AdLog;
import unnamed.AdMobHelper;
import unnamed.AdNetwork;
import unnamed.AdSafetyChecker;
import unnamed.AdViewUtils;
import unnamed.NativeAdMode;

public class NativeAdRecyclerActivity extends FlexAdActivity {

    // upper bound of networks tried before the failure is reported
    private static int maxAdCount;

    /**
     * Reset to 0 together with attemptCount when a load succeeds.
     */
    private int adsLoaded;
    private int attemptCount; // index of the next network to try
    /**
     * Batch size from the latest loadAds call; the FAN listener reads this field, not its own
     * parameter, when pulling ads.
     */
    private int maxRequest;

    // FAN (NativeAdsManager)
    private NativeAdsManager fanAdsManager;

    // ADM (AdLoader)
    private AdLoader admLoader;

    /**
     * Receives every FAN and ADM native ad loaded; all of them are passed to
     * AdViewUtils.destroyAds in onDestroy.
     */
    private final List<Object> loadedAds = new ArrayList<>();
    /**
     * One instance per activity; each loadAds call overwrites its controller, skipped network and
     * callback.
     */
    private RetryCallback retryListener = new RetryCallback();

    @Override protected void onDestroy() {
        // FAN / ADM Native Ads
        AdViewUtils.destroyAds(loadedAds);

        // Nulled so the null checks in the load listeners ignore callbacks that arrive after
        // destroy.
        fanAdsManager = null;
        admLoader = null;
        super.onDestroy();
    }

    // ================================================================ //
    //                             Load Ads
    // ================================================================ //

    public final void loadAds(AdController adDisplay, int maxRequest,
                              final AdNetwork adNetwork, final LoadCallback callback) {
        // A blocked activity returns without calling the callback at all.
        if (AdSafetyChecker.isBlocked(this)) {
            return;
        }
        this.maxRequest = maxRequest;
        if (adDisplay != null) {
            // Falls back to the controller's network count and then to 1, so at least one network
            // is always tried. For example, a network count of 0 gives maxAdCount 1.
            int tempMaxAdCount = maxAdCount;
            if (tempMaxAdCount <= 0) {
                tempMaxAdCount = adDisplay.getNetworkCount(false);
            }
            if (tempMaxAdCount <= 0) {
                tempMaxAdCount = 1;
            }
            maxAdCount = tempMaxAdCount;

            // attemptCount selects the network. It advances before each attempt and resets to 0
            // on success and once the last attempt has failed.
            final AdNetwork network = adDisplay.getAdNetwork(attemptCount, false);
            if (AdNetwork.isValid(network)) {
                // A non-positive maxRequest goes straight to the caller's callback, with no retry;
                // values above 5 are caught later in each loader and go through the retry path.
                if (maxRequest < 1) {
                    notifyAdFailed(callback, "maxRequest must be greater than 0 and less than 6");
                    return;
                }
                // The network the caller asked to skip counts as a failed attempt and moves on to
                // the next one. For example, with order [ADM, FAN], adNetwork ADM and maxAdCount
                // 2: ADM is skipped and attemptCount becomes 1, FAN is tried and attemptCount
                // becomes 2, and if FAN fails, 2 < 2 is false, so the count resets and the caller
                // gets FAN's error.
                if (adNetwork == network) {
                    retryListener.adDisplay = adDisplay;
                    retryListener.adNetwork = adNetwork;
                    retryListener.callback = callback;
                    attemptCount++;
                    notifyAdFailed(retryListener, network.name() + ": ad ignored");
                    return;
                }
                retryListener.adDisplay = adDisplay;
                retryListener.adNetwork = adNetwork;
                retryListener.callback = callback;
                // Incremented before loading, so RetryCallback compares the number of attempts
                // already made with maxAdCount.
                attemptCount++;
                if (AdLog.isEnabled()) {
                    AdLog.debug("NativeAdRecyclerActivity, Ad is loading [net: " + network.name() + ", type: NativeAdRecycler]");
                }
                switch (network) {
                    case ADM:
                    {
                        // An OFF mode is reported through the retry listener, so the next network
                        // is tried.
                        if (NativeAdMode.OFF.isEnabled()) {
                            notifyAdFailed(retryListener, network.name() + ": NativeMode is off or not supported");
                        }
                        else if (NativeAdMode.UNIFIED.isEnabled()) {
                            loadAdmUnifiedAds(maxRequest, retryListener);
                        }
                        else {
                            loadAdmAppInstallAds(maxRequest, retryListener);
                        }
                    }
                    break;

                    case FAN: loadFanAds(maxRequest, retryListener); break;

                    default: {
                        // Any other network is a failed attempt, and the retry moves on.
                        notifyAdFailed(retryListener, network.name() + ": not supported");
                    }
                    break;
                }
            }
            else {
                // An invalid network goes straight to the caller's callback and leaves
                // attemptCount unchanged.
                notifyAdFailed(callback, network + " not found.");
            }
        }
        else {
            notifyAdFailed(callback, "BaseAdDisplay must be not null");
        }
    }

    // ================================================================ //
    //                       Request Ad Methods
    // ================================================================ //

    // [FAN > NativeAdsManager]
    private void loadFanAds(int maxRequest, final LoadCallback callback) {
        // These checks report through the given callback, which during loadAds is the retry
        // listener.
        if (TextUtils.isEmpty(AdConfig.fbNativeAdId)) {
            notifyAdFailed(callback, "FAN (NativeAdsManager): The Context or Placement Id must not be null");
            return;
        }
        if (!AdConfigLoader.isValidAdId(AdConfig.fbNativeAdId)) {
            notifyAdFailed(callback, "FAN (NativeAdsManager): Placement Id is not used");
            return;
        }
        if (maxRequest < 1 || maxRequest > 5) {
            notifyAdFailed(callback, "FAN (NativeAdsManager): maxRequest must be greater than 0 and less than 6");
            return;
        }
        // An already loaded manager is reported as a failure, so the retry moves on.
        if (fanAdsManager != null && fanAdsManager.isLoaded()) {
            if (AdLog.isEnabled()) {
                AdLog.debug("Ad is loading or loaded [net: FAN, type: NativeAdsManager]");
            }
            notifyAdFailed(callback, "FAN (NativeAdsManager): Ads are already loaded");
            return;
        }
        try {
            // The third argument is the number of ads the manager requests.
            fanAdsManager = new NativeAdsManager(this, AdConfig.fbNativeAdId, maxRequest);
            fanAdsManager.disableAutoRefresh();
            fanAdsManager.setListener(new NativeAdsManager.Listener() {
                @Override public void onAdsLoaded() {
                    if (fanAdsManager != null && fanAdsManager.isLoaded()) {
                        NativeAd ad;
                        // Pulls up to maxRequest ads and skips null ones; success is reported even
                        // if none was added.
                        for (int i = 0; i < NativeAdRecyclerActivity.this.maxRequest; i++) {
                            ad = fanAdsManager.nextNativeAd();
                            if (ad != null) {
                                loadedAds.add(ad);
                            }
                        }
                    }
                    notifyAdLoaded(callback, "NativeAdsManager");
                }
                @Override public void onAdError(AdError adError) {
                    // A null error still produces a failure with a fixed message.
                    notifyAdFailed(callback, adError != null
                            ? "FAN (NativeAdsManager): " + adError.getErrorMessage()
                            : "FAN (NativeAdsManager): null message");
                }
            });
            fanAdsManager.loadAds();
        }
        catch (Throwable e) {
            notifyAdFailed(callback, "FAN (NativeAdsManager): " + e.getMessage());
        }
    }

    // [ADM > UnifiedNativeAd]
    private void loadAdmUnifiedAds(int maxRequest, final LoadCallback callback) {
        if (TextUtils.isEmpty(AdConfig.admobNativeId)) {
            notifyAdFailed(callback, "ADM (forUnifiedNativeAd): The Context or ViewGroup or Ad Unit Id must not be null");
            return;
        }
        if (!AdConfigLoader.isValidAdId(AdConfig.admobNativeId)) {
            notifyAdFailed(callback, "ADM (forUnifiedNativeAd): UnitId is not used");
            return;
        }
        if (maxRequest < 1 || maxRequest > 5) {
            notifyAdFailed(callback, "ADM (forUnifiedNativeAd): maxRequest must be greater than 0 and less than 6");
            return;
        }
        // An ADM load already running returns without any callback, so the retry chain waits on
        // that load's own listeners.
        if (admLoader != null && admLoader.isLoading()) {
            if (AdLog.isEnabled()) {
                AdLog.debug("Ad is loading or loaded [net: ADM, type: forUnifiedNativeAd]");
            }
            return;
        }
        try {
            admLoader = new AdLoader.Builder(this, AdConfig.admobNativeId)
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                            // Each ad is stored as it arrives, but success is reported only once
                            // the loader has stopped loading, on the last callback of the batch.
                            loadedAds.add(ad);
                            if (admLoader != null && !admLoader.isLoading()) {
                                notifyAdLoaded(callback, "forUnifiedNativeAd");
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Failure is reported only after the loader has finished, so an error
                            // that arrives mid-batch reports nothing.
                            if (admLoader != null && !admLoader.isLoading()) {
                                notifyAdFailed(callback, "ADM (forUnifiedNativeAd): " + AdMobHelper.getErrorMessage(errorCode));
                            }
                        }
                        @Override public void onAdOpened() { }
                    })
                    .build();
            // Asks AdMob for maxRequest ads in one request.
            admLoader.loadAds(AdMobHelper.buildAdRequest(), maxRequest);
        }
        catch (Throwable e) {
            notifyAdFailed(callback, "ADM (forUnifiedNativeAd): " + e.getMessage());
        }
    }

    // [ADM > InstallAds / ContentAds]
    private void loadAdmAppInstallAds(int maxRequest, final LoadCallback callback) {
        if (TextUtils.isEmpty(AdConfig.admobNativeId)) {
            notifyAdFailed(callback, "ADM (forAppInstallAd|forContentAd): The Context or ViewGroup or Ad Unit Id must not be null");
            return;
        }
        if (!AdConfigLoader.isValidAdId(AdConfig.admobNativeId)) {
            notifyAdFailed(callback, "ADM (forAppInstallAd|forContentAd): UnitId is not used");
            return;
        }
        if (maxRequest < 1 || maxRequest > 5) {
            notifyAdFailed(callback, "ADM (forAppInstallAd|forContentAd): maxRequest must be greater than 0 and less than 6");
            return;
        }
        if (admLoader != null && admLoader.isLoading()) {
            if (AdLog.isEnabled()) {
                AdLog.debug("Ad is loading or loaded [net: ADM, type: forAppInstallAd|forContentAd]");
            }
            return;
        }
        try {
            admLoader = new AdLoader.Builder(this, AdConfig.admobNativeId)
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        // Install and content ads share loadedAds and the same rule of reporting
                        // once the loader has finished.
                        @Override public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                            loadedAds.add(ad);
                            if (admLoader != null && !admLoader.isLoading()) {
                                notifyAdLoaded(callback, "forAppInstallAd");
                            }
                        }
                    })
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override public void onContentAdLoaded(NativeContentAd ad) {
                            loadedAds.add(ad);
                            if (admLoader != null && !admLoader.isLoading()) {
                                notifyAdLoaded(callback, "forContentAd");
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            if (admLoader != null && !admLoader.isLoading()) {
                                notifyAdFailed(callback, "ADM (forAppInstallAd|forContentAd): " + AdMobHelper.getErrorMessage(errorCode));
                            }
                        }
                        @Override public void onAdOpened() { }
                    })
                    .build();
            admLoader.loadAds(AdMobHelper.buildAdRequest(), maxRequest);
        }
        catch (Throwable e) {
            notifyAdFailed(callback, "ADM (forAppInstallAd|forContentAd): " + e.getMessage());
        }
    }

    // ================================================================ //
    //                           Listener
    // ================================================================ //

    public interface LoadCallback {
        void onAdLoaded();
        void onAdFailed(String message);
    }

    private void notifyAdFailed(LoadCallback callback, String message) {
        if (AdLog.isEnabled()) {
            AdLog.error("NativeAdRecyclerActivity, Ad Failed: " + message);
        }
        if (callback != null) {
            // A null callback only logs the message.
            callback.onAdFailed(message);
        }
    }

    private void notifyAdLoaded(LoadCallback callback, String message) {
        if (AdLog.isEnabled()) {
            AdLog.debug("NativeAdRecyclerActivity, Ad loaded: " + message);
        }
        if (callback != null) {
            callback.onAdLoaded();
        }
    }

    // RetryCallback for loadAds
    private class RetryCallback implements LoadCallback {

        private AdController adDisplay;
        private AdNetwork adNetwork;
        private LoadCallback callback;

        private RetryCallback() { }

        @Override public void onAdFailed(String message) {
            // if current index of count has reach the max ad count,
            // then we will stop and return from here, otherwise loadAds again with next network.
            if (attemptCount < maxAdCount) {
                // The same skipped network and caller callback are passed again; only attemptCount
                // has moved on.
                loadAds(adDisplay, maxRequest, adNetwork, callback);
            } else {
                // Reset so the next loadAds call starts from the first network.
                attemptCount = 0;
                if (callback != null) {
                    callback.onAdFailed(message);
                }
            }
        }

        @Override public void onAdLoaded()  {
            // Both counters reset, so the next loadAds begins with the first network.
            adsLoaded = attemptCount = 0;
            if (callback != null) {
                callback.onAdLoaded();
            }
        }
    }
}
