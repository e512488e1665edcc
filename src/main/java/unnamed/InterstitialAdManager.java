/*
 * Keeps one interstitial ad manager per process that loads full-screen ads from several networks
 * in priority order and shows whichever one is ready. loadAd stores the load callback and, unless
 * an ad is already loaded or a load is running, posts loadNextNetwork, which takes the next
 * network from AdPriorityManager and runs that network's load method. Every SDK listener feeds the
 * shared reporter, whose failure path posts the next network until as many networks as the
 * priority list holds have failed. The show methods store the show callback and show the first
 * loaded ad in a fixed order, and every outcome reaches the callback through the single Handler.
 * Click and impression counts in AdTrackingStore and the retry gate in AdRetryPolicy stop loads
 * once their limits are passed, and close events may start loading again.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appsupport.internal.ads.app.AdSdkInitializer;
import androidx.appsupport.madnetwork.ads.AdCallback;
import androidx.appsupport.madnetwork.ads.AdManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookMediationAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manager of show full screen ads
 */
public class InterstitialAdManager implements AdService {
    /**
     * Set once by getInstance under the class lock; volatile so a thread that sees it non-null
     * also sees the fully built manager.
     */
    private static volatile AdService instance;

    /**
     * Shared singletons: networkQueue supplies the ordered network list and its size, and
     * statsStore holds the per-unit click and impression counts that the limit checks read.
     */
    private final AdPriorityManager networkQueue = AdPriorityManager.getInstance();
    private final AdTrackingStore statsStore = AdTrackingStore.getInstance();
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the manager; every posted load step and every callback dispatch runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * True from the moment loadAd starts a waterfall until a reporter event calls resetLoadState;
     * it stops a second loadAd from starting another waterfall and stops failed shows from
     * starting a reload while one is running.
     */
    private final AtomicBoolean loading = new AtomicBoolean();
    /**
     * Remembers failed loads per network and unit id: reportLoadFailure adds a point,
     * reportLoadSuccess removes it, and canLoad refuses a load the gate rejects, which is then
     * reported through reportReloadTooMuch.
     */
    private final AdRetryPolicy frequencyGate = new AdRetryPolicy();

    /**
     * Routes AdMob interstitial events into the shared reporter, so load results feed the
     * waterfall and show events reach the show callback.
     */
    private final AdListener admListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            reporter.onLoaded(AdNetwork.ADM);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Error codes are turned into text by AdMobHelper and take the normal failure path,
            // which moves the waterfall on.
            reporter.onLoadFailed(AdNetwork.ADM, AdMobHelper.getErrorMessage(errorCode));
        }

        @Override
        public void onAdClosed() {
            // Read before onClosed runs, because onClosed resets state and hands the close to
            // dispatchClosed, which later drops the show callback; a null callback counts as
            // allowing a reload.
            boolean reload = enabled && reporter.isReloadAllowed();
            reporter.onClosed(AdNetwork.ADM);

            if (reload) {
                // After a close, the ADM reload is gated by the impression limit when isAdmLimited
                // holds, and by the click limit otherwise.
                if (AdConfigLoader.isAdmLimited(AdNetwork.ADM)) {
                    if (!isOverImpressionLimit(AdNetwork.ADM)) {
                        // Reloads the same ADM object directly, without canLoad or the priority
                        // list, and without setting loading.
                        doLoadAdm();
                    }
                } else {
                    if (!isOverClickLimit(AdNetwork.ADM)) {
                        doLoadAdm();
                    }
                }
            }
        }

        @Override
        public void onAdOpened() {
            reporter.onOpened(AdNetwork.ADM);
        }

        @Override
        public void onAdClicked() {
            reporter.onClicked(AdNetwork.ADM);
        }

        @Override
        public void onAdImpression() {
            // Impressions restart the show interval but are not counted; counting happens on open.
            reporter.onImpression(AdNetwork.ADM);
        }
    };

    /**
     * Facebook listener; it is attached to each request in doLoadFan, not to the ad object.
     */
    private final InterstitialAdListener fanListener = new InterstitialAdListener() {

        @Override
        public void onError(Ad ad, AdError error) {
            // A null error is still reported as a failure, with the text "unknown", so the
            // waterfall moves on.
            reporter.onLoadFailed(AdNetwork.FAN, error != null ? error.getErrorMessage() : "unknown");
        }

        @Override
        public void onAdLoaded(Ad ad) {
            reporter.onLoaded(AdNetwork.FAN);
        }

        @Override
        public void onAdClicked(Ad ad) {
            reporter.onClicked(AdNetwork.FAN);
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            reporter.onOpened(AdNetwork.FAN);
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // Read before onClosed for the same reason as in the AdMob close handler.
            boolean reload = enabled && reporter.isReloadAllowed();
            reporter.onClosed(AdNetwork.FAN);

            if (reload) {
                // Only the click limit gates the Facebook reload, and doLoadFan reloads the same
                // ad without canLoad.
                if (!isOverClickLimit(AdNetwork.FAN)) {
                    doLoadFan();
                }
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            reporter.onImpression(AdNetwork.FAN);
        }
    };

    /**
     * Same mapping as the AdMob listener, for dfpInterstitial; its close reload checks only the
     * click limit and reloads the same ad directly.
     */
    private final AdListener dfpListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            reporter.onLoaded(AdNetwork.DFP);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            reporter.onLoadFailed(AdNetwork.DFP, AdMobHelper.getErrorMessage(errorCode));
        }

        @Override
        public void onAdClosed() {
            boolean reload = enabled && reporter.isReloadAllowed();
            reporter.onClosed(AdNetwork.DFP);

            if (reload) {
                if (!isOverClickLimit(AdNetwork.DFP)) {
                    doLoadDfp();
                }
            }
        }

        @Override
        public void onAdOpened() {
            reporter.onOpened(AdNetwork.DFP);
        }

        @Override
        public void onAdClicked() {
            reporter.onClicked(AdNetwork.DFP);
        }

        @Override
        public void onAdImpression() {
            reporter.onImpression(AdNetwork.DFP);
        }
    };

    /**
     * Maps the MAD SDK callbacks onto the reporter; its onImpression is treated as the open event,
     * so impression counting and the interval restart happen there.
     */
    private final AdCallback madListener = new AdCallback() {
        @Override
        public void onAdLoaded() {
            reporter.onLoaded(AdNetwork.MAD);
        }

        @Override
        public void onImpression() {
            reporter.onOpened(AdNetwork.MAD);
        }

        @Override
        public void onShowError(String msg) {
            reporter.onShowFailed(AdNetwork.MAD, msg);
        }

        @Override
        public void onClick() {
            reporter.onClicked(AdNetwork.MAD);
        }

        @Override
        public void onClosed() {
            boolean reload = enabled && reporter.isReloadAllowed();
            reporter.onClosed(AdNetwork.MAD);
            // Unlike the ADM, FAN and DFP close handlers, a MAD close restarts the whole priority
            // list from its first entry, posted to the handler, with no click-limit check.
            networkIndex = 0;

            if (reload) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadNextNetwork();
                    }
                });
            }
        }

        @Override
        public void onLoadError(String msg) {
            reporter.onLoadFailed(AdNetwork.MAD, msg);
        }
    };

    /**
     * Receives Unity load results; both callbacks ignore placements other than
     * AdConfig.unityVideoId.
     */
    private final IUnityAdsLoadListener unityLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            if (StringUtils.isEqual(placementId, AdConfig.unityVideoId)) {
                reporter.onLoaded(AdNetwork.UNITY);
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId) {
            if (StringUtils.isEqual(placementId, AdConfig.unityVideoId)) {
                // Detaches the show listener that doLoadUnity attached, since no show follows a
                // failed load.
                UnityAds.removeListener(unityListener);

                // lastError holds the reason recorded by unityListener's state or error callbacks;
                // it is cleared after use so a later failure does not repeat it.
                reporter.onLoadFailed(AdNetwork.UNITY, "placementId: " + placementId
                        + ", errorMessage: " + unityListener.lastError);
                unityListener.lastError = null;
            }
        }
    };

    /**
     * Added to UnityAds only from doLoadUnity until the finish or the load failure, to pass Unity
     * show events to the reporter.
     */
    private final UnityListener unityListener = new UnityListener();
    /**
     * The one reporter all listeners use; the ListenerEventReporter subclass adds the load
     * callbacks and the move to the next network after a failure.
     */
    private final ListenerEventReporter reporter = new ListenerEventReporter();
    /**
     * Holds the context given at construction; resolveContext asks it for a context.
     */
    private final ContextHolder contextProvider;

    /**
     * The ad objects are created by their load methods on first use and then reused for every
     * later load and show; null means that network has never been loaded.
     */
    private AdManager madInterstitial;
    private InterstitialAd admInterstitial;
    private com.facebook.ads.InterstitialAd fanInterstitial;
    private PublisherInterstitialAd dfpInterstitial;
    /**
     * Show callback of the current show; set by the show methods just before showing and cleared
     * when the close is dispatched.
     */
    private AdShowCallback callback;
    /**
     * Load callback of the latest loadAd call; cleared after a load result has been delivered to
     * it.
     */
    private AdLoadCallback loadCallback;
    /**
     * Number of networks that have failed in the current waterfall; compared with the priority
     * list size in ListenerEventReporter.onLoadFailed and reset by any event that calls
     * resetLoadState.
     */
    private int loadRetryCount;

    /**
     * When false, close and show-failure paths do not start a new load; loadAd itself does not
     * read it.
     */
    private boolean enabled;
    /**
     * Position in the priority list of the next network loadNextNetwork will try; it wraps to 0
     * when out of range.
     */
    private int networkIndex;
    /**
     * Time of the last load, open or impression, set by refreshTimestamps; isIntervalElapsed
     * measures the show interval from it.
     */
    private long lastLoadTime;
    /**
     * Set together with lastLoadTime; it is 0 until the first refresh, which keeps isCacheExpired
     * false until then.
     */
    private long lastShownTime;

    /**
     * Private so that getInstance is the only way to get a manager; the context is kept for the
     * manager's whole life.
     */
    private InterstitialAdManager(Context context) {
        this.contextProvider = new ContextHolder(
                Preconditions.requireNonNull(context, "context must not be null"));
        // Ads start enabled and the waterfall starts at the top of the priority list.
        enabled = true;
        networkIndex = 0;
        // Starting the clock here makes isIntervalElapsed hold back shows for one interval after the
        // manager is created.
        lastLoadTime = System.currentTimeMillis();
    }

    /**
     * Gets the instance of interstitial ad
     *
     * @return - The instance
     */
    public static AdService getInstance(Context context) {
        // Double-checked locking: the unlocked read skips the lock once the instance exists, and
        // the locked re-check stops two threads from building two managers. The context of later
        // calls is ignored, and only the application context is handed to the constructor, not an
        // Activity.
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null) {
                    instance = new InterstitialAdManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Gets the handler
     *
     * @return The handler
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Gets the holding context
     *
     * @return The context passing in the constructor
     */
    public Context getContext() {
        // Passes no fallback, so the result is whatever the holder returns on its own.
        return resolveContext(null);
    }

    /**
     * Passes the given context on to the holder, which decides what to return.
     */
    private Context resolveContext(Context fallback) {
        return contextProvider.getContext(fallback);
    }

    /**
     * Inits
     *
     * @param context Support context
     */
    @Override
    public void init(Context context) {
        // Same as preload with no hidden networks.
        preload(context, null);
    }

    /**
     * Loads the network priorities
     *
     * @param context      Support context
     * @param hidePriority The list of hidden priority ads
     */
    @Override
    public void preload(Context context, List<AdNetwork> hidePriority) {
        // Loads the interstitial priority list that loadNextNetwork, countAds and the retry limit
        // use; hidePriority is passed on as given.
        networkQueue.loadInterstitialPriorities(resolveContext(context), hidePriority);
    }

    /**
     * Loads ad
     *
     * @param context  Support context
     * @param callback The callback
     */
    @Override
    public void loadAd(Context context, AdLoadCallback callback) {
        // Stored before any check so that even the blocked path below reports to this callback; a
        // later loadAd call replaces it, and a waterfall already running then reports to the newer
        // callback.
        loadCallback = callback;

        // A blocked request fails at once through dispatchLoadFailed, skipping the waterfall and
        // the retry gate.
        if (AdSafetyChecker.isBlocked(resolveContext(context))) {
            if (AdLog.isEnabled()) {
                AdLog.warn("Interstitial: Invalid ad request");
            }
            reporter.dispatchLoadFailed(AdNetwork.NONE, "Interstitial: Invalid ad request");
            return;
        }
        // An ad that is already loaded is reported right away without a network request.
        // pickLoadedNetwork does not look at MAD, so a loaded MAD ad falls through to the
        // waterfall below.
        final AdNetwork network = pickLoadedNetwork();
        if (AdNetwork.isLoadedNetwork(network)) {
            logLoadState(network, false);
            reporter.dispatchLoaded(network);
        } else {
            // Starts a waterfall only when none is running; loadRetryCount starts at 0 so the
            // whole priority list may be tried. The start is posted, so loadNextNetwork runs on
            // the handler's thread after loadAd returns.
            if (!loading.get()) {
                loading.set(true);
                loadRetryCount = 0;
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadNextNetwork();
                    }
                });
            } else {
                // A second request while loading only logs; its callback was already stored above
                // and receives the running waterfall's result.
                if (AdLog.isEnabled()) {
                    AdLog.warn("Interstitial is loading.");
                }
            }
        }
    }

    /**
     * Sets the enabled state of ad
     *
     * @param enabled: TRUE - enabled; FALSE - disabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Only stops reloads after a close or a failed show; ads that are already loaded can still
        // be shown.
        this.enabled = enabled;
    }

    /**
     * Shows an ad if enough time has passed since the last one
     *
     * @param context    The support context
     * @param callback   The callback
     * @param extraDelay Extra delay added to the configured interval
     */
    @Override
    public void showAdAfterInterval(Context context, AdShowCallback callback, int extraDelay) {
        // A refused show still ends with onAdFailedToShow then onAdClosed, called directly on this
        // thread rather than posted to the handler.
        boolean allowDisplay = isIntervalElapsed(extraDelay);
        if (allowDisplay) {
            showAdIfAllowed(context, callback, true);
        } else {
            if (callback != null) {
                callback.onAdFailedToShow(AdNetwork.NONE, "The Ad not allowed to display");
                callback.onAdClosed(AdNetwork.NONE);
            }
        }
    }

    /**
     * Show ad - immediately at any time
     *
     * @param context          The context
     * @param callback         The callback
     * @param allowShowAtOnce: TRUE - display a ad; FALSE - don't display
     */
    @Override
    public void showAdIfAllowed(Context context, AdShowCallback callback, boolean allowShowAtOnce) {
        // All three conditions must hold; if any one fails, the refusal path runs with the same
        // two direct callbacks.
        if (allowShowAtOnce
                && !AdSafetyChecker.isBlocked(resolveContext(context))
                && hasLoadedAd()) {
            // Set before showing so the SDK listeners' events, routed through the reporter, reach
            // this callback.
            this.callback = callback;
            showLoadedAd(context);
        } else {
            if (callback != null) {
                callback.onAdFailedToShow(AdNetwork.NONE, "The Ad not loaded or Not allowed to display");
                callback.onAdClosed(AdNetwork.NONE);
            }
        }
    }

    /**
     * Show ad with list of filtered ads
     *
     * @param context    The context
     * @param callback   The callback
     * @param hidePriority The list of hidden priority ads
     */
    @Override
    public void showAdList(Context context, AdShowCallback callback, List<AdNetwork> hidePriority) {
        // Same checks as showAdIfAllowed without the flag; hasLoadedAd looks at all networks, so
        // showFromList may still find none that passes the filter and then reports "Ads not found
        // to display".
        if (!AdSafetyChecker.isBlocked(resolveContext(context)) && hasLoadedAd()) {
            this.callback = callback;
            showFromList(context, hidePriority);
        } else {
            if (callback != null) {
                callback.onAdFailedToShow(AdNetwork.NONE, "The Ad is not loaded");
                callback.onAdClosed(AdNetwork.NONE);
            }
        }
    }

    /**
     * Checks whether the ad is ready to show
     *
     * @return TRUE - is ready to show; FALSE - otherwise
     */
    public boolean hasLoadedAd() {
        // True when any of the five networks has an ad ready; a Throwable from any SDK call counts
        // as not loaded.
        boolean hasAds;
        try {
            hasAds = (admInterstitial != null
                    && admInterstitial.isLoaded())
                    || (fanInterstitial != null
                    && fanInterstitial.isAdLoaded())
                    || (dfpInterstitial != null
                    && dfpInterstitial.isLoaded())
                    || (madInterstitial != null
                    && madInterstitial.isLoaded())
                    || UnityAds.isReady(AdConfig.unityVideoId);
        } catch (Throwable ignored) {
            hasAds = false;
        }

        return hasAds;
    }

    /**
     * Checks whether the ad cache is expired
     *
     * @return TRUE - expired; FALSE - not expired
     */
    public boolean isCacheExpired() {
        // 3000000 ms is 50 minutes: when the last load, open or impression was 50 or more minutes
        // ago, the ADM, FAN and DFP loaders request a new ad even if one is loaded. Before the
        // first refresh lastShownTime is 0 and this returns false.
        return lastShownTime > 0
                && (System.currentTimeMillis() - lastShownTime) >= 3000000L;
    }

    /**
     * Checks whether a Facebook interstitial is loaded and still valid
     *
     * @return TRUE - loaded and valid; FALSE - otherwise
     */
    @Override
    public boolean hasFanAd() {
        // Unlike hasLoadedAd, an invalidated Facebook ad counts as not loaded here.
        boolean isFanLoaded;
        try {
            isFanLoaded = fanInterstitial != null
                    && fanInterstitial.isAdLoaded()
                    && !fanInterstitial.isAdInvalidated();
        } catch (Throwable ignored) {
            isFanLoaded = false;
        }

        return isFanLoaded;
    }

    /**
     * Checks whether enough time has passed since the last ad to display one
     *
     * @param extraDelay Extra delay added to the configured interval
     * @return TRUE - allowed; FALSE - not allowed to display
     */
    @Override
    public boolean isIntervalElapsed(int extraDelay) {
        // lastLoadTime starts at construction time, so even the first show must wait the full
        // interval. If interstitialDelay is 30000 and extraDelay is 5000, showing is allowed once
        // 35000 ms have passed since the last load, open or impression, or since construction.
        return lastLoadTime > 0
                && (System.currentTimeMillis() - lastLoadTime >=
                AdConfig.interstitialDelay + extraDelay);
    }

    /**
     * Picks the loaded network
     *
     * @return The loaded network
     */
    private AdNetwork pickLoadedNetwork() {
        // Checks ADM, FAN, DFP, then Unity and returns the first one that is ready; null when none
        // is ready or an SDK call throws.
        AdNetwork network = null;
        try {
            if (admInterstitial != null && admInterstitial.isLoaded()) {
                network = AdNetwork.ADM;
            } else if (fanInterstitial != null
                    && fanInterstitial.isAdLoaded()
                    && !fanInterstitial.isAdInvalidated()) {
                network = AdNetwork.FAN;
            } else if (dfpInterstitial != null && dfpInterstitial.isLoaded()) {
                network = AdNetwork.DFP;
            } else if (UnityAds.isReady(AdConfig.unityVideoId)) {
                network = AdNetwork.UNITY;
            }
        } catch (Throwable ignored) {
        }

        return network;
    }

    /**
     * Logs that the loading started at a specified network
     *
     * @param network The ad network
     */
    private void logLoadState(AdNetwork network) {
        // Shorthand for the start-of-load message.
        logLoadState(network, true);
    }

    /**
     * Logs the loading state of a specified network
     *
     * @param network The ad network
     * @param started TRUE - is loading; FALSE - has been loaded
     */
    private void logLoadState(AdNetwork network, boolean started) {
        // Any exception while building the message, including one from a null network, is
        // swallowed so logging does not interrupt loading. When called from a load method,
        // networkIndex has already been advanced by loadNextNetwork, so it shows the following
        // entry.
        if (AdLog.isEnabled()) {
            try {
                AdLog.debug(new StringBuilder(started ? "Interstitial is loading" : "Interstitial has been loaded")
                        .append(" [net: ").append(network.name())
                        .append(", current index: ").append(networkIndex)
                        .append("/").append(networkQueue.countAds(true))
                        .append(", list: ").append(networkQueue.joinNames(true))
                        .append("]")
                        .toString());
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Click limit message
     *
     * @return The message
     */
    private String clickLimitMessage() {
        // Uses the same interstitialMaxClick limit that isOverClickLimit checks.
        return "Can't load ad. The number of clicks in the day exceeded ("
                + AdConfig.interstitialMaxClick + ")";
    }

    /**
     * Impression limit message
     *
     * @return The message
     */
    private String impressionLimitMessage() {
        // Uses admobImpressions, the limit that isOverImpressionLimit checks.
        return "Can't load ad. The number of impressions in the day exceeded ("
                + AdConfig.admobImpressions + ")";
    }

    /**
     * Gets the network unit id
     *
     * @param network The ad network
     * @return The unit id
     */
    private String networkUnitId(AdNetwork network) {
        // MAD and any other network without a case keep the empty string, which maps to the
        // DEFAULT name below.
        String unitId = "";
        switch (network) {
            case ADM:
                unitId = AdConfig.admobInterstitialId;
                break;
            case FAN:
                unitId = AdConfig.fbInterstitialId;
                break;
            case DFP:
                unitId = AdConfig.pubInterstitialId;
                break;
            case UNITY:
                unitId = AdConfig.unityVideoId;
                break;
            default:
                break;
        }

        // The fallback keeps stats and gate keys non-empty; every network without a configured id
        // shares the key AdNetwork.DEFAULT.name().
        return TextUtils.isEmpty(unitId) ? AdNetwork.DEFAULT.name() : unitId;
    }

    /**
     * Checks whether a specified network is allowed to load
     *
     * @param network The ad network
     * @return TRUE - allowed to load; FALSE - don't
     */
    private boolean canLoad(AdNetwork network) {
        // Asks the retry gate whether this network and unit may load now; false leads to
        // reportReloadTooMuch, which counts as a load failure.
        return frequencyGate.checkPoint(network, networkUnitId(network));
    }

    /**
     * Reports a failure of loading a specific network
     *
     * @param network The ad network
     */
    private void reportLoadFailure(AdNetwork network) {
        // Failures while offline are not recorded, so losing the connection does not hold back
        // later loads of this network.
        if (ConnectivityUtils.isNetworkAvailable(getContext())) {
            frequencyGate.putPoint(network, networkUnitId(network));
        }
    }

    /**
     * Reports a success of loading a specific network
     *
     * @param network The ad network
     */
    private void reportLoadSuccess(AdNetwork network) {
        // A successful load clears the failure record for this network and unit.
        frequencyGate.removePoint(network,
                networkUnitId(network));
    }

    /**
     * Checks whether a specified network is over the impression limit
     *
     * @param network The ad network
     * @return TRUE - over limit; FALSE - is not
     */
    private boolean isOverImpressionLimit(AdNetwork network) {
        // A limit of 0 or less turns the check off and skips the stats lookup. The count must
        // exceed the limit: with admobImpressions 5, five impressions still pass and six block.
        // Missing stats count as 0.
        int limit = AdConfig.admobImpressions;
        int imps = 0;
        if (limit > 0) {
            AdTrackInfo stats = statsStore.getTrackInfo(getContext(),
                    networkUnitId(network));
            if (stats != null) {
                imps = stats.getImpressions();
            }
        }

        return limit > 0
                && imps > limit;
    }

    /**
     * Checks whether a specified network is over the click limit
     *
     * @param network The ad network
     * @return TRUE - over limit; FALSE - is not
     */
    private boolean isOverClickLimit(AdNetwork network) {
        // Same rule as the impression check, using interstitialMaxClick and the count that
        // EventReporter.onClosed increments on each close while the limit is set.
        int limit = AdConfig.interstitialMaxClick;
        int clicks = 0;
        if (limit > 0) {
            AdTrackInfo stats = statsStore.getTrackInfo(getContext(),
                    networkUnitId(network));
            if (stats != null) {
                clicks = stats.getClicks();
            }
        }

        return limit > 0
                && clicks > limit;
    }

    /**
     * Loads the next network
     */
    private void loadNextNetwork() {
        // Wraps the index: with three networks and networkIndex 3, it becomes 0, entry 0 is loaded
        // and networkIndex ends as 1. An empty list also resets it to 0.
        if (networkIndex < 0 || networkIndex >= networkQueue.countAds(true)) {
            networkIndex = 0;
        }

        AdNetwork network = networkQueue.selectAd(networkIndex, true);
        // With no entry at that index ADM is used, so a load is still attempted.
        if (network == null) {
            network = AdNetwork.ADM;
        }
        // Advanced before the load runs, so a failure that posts loadNextNetwork again moves on to
        // the following entry.
        networkIndex++;
        switch (network) {
            case ADM:
                loadAdm();
                break;
            case FAN:
                loadFan();
                break;
            case DFP:
                loadDfp();
                break;
            case UNITY:
                loadUnity();
                break;
            case MAD:
                loadMad();
                break;
            default: {
                // Networks without a loader fail right away, which moves the waterfall on like any
                // other failure.
                reporter.onLoadFailed(network, network.getDisplayName()
                        + " is undefined");
            }
            break;
        }
    }

    /**
     * Unity needs an Activity to show; the caller's context is used if it is one, otherwise the
     * context resolved through contextProvider, and null when neither is an Activity.
     */
    private Activity findActivity(Context context) {
        Activity activity = context instanceof Activity
                ? (Activity) context : null;
        if (activity == null) {
            Context resolved = resolveContext(context);
            if (resolved instanceof Activity) {
                activity = (Activity) resolved;
            }
        }
        return activity;
    }

    /**
     * Shows loaded ad
     */
    private void showLoadedAd(Context context) {
        // Tries ADM, FAN, DFP, MAD, then Unity and shows only the first loaded one; each failure
        // is reported as a show failure followed by a close, so a failed show ends with onAdClosed
        // just like a dismissed one.
        boolean shown = false;
        try {
            if (admInterstitial != null && admInterstitial.isLoaded()) {
                try {
                    admInterstitial.show();
                    shown = true;
                } catch (Throwable e) {
                    reporter.onShowFailed(AdNetwork.ADM, e.getMessage());
                    reporter.onClosed(AdNetwork.ADM);
                }
            } else if (fanInterstitial != null && fanInterstitial.isAdLoaded()) {
                try {
                    // The Facebook show returns false when it cannot show, so that result is
                    // checked as well as exceptions.
                    shown = fanInterstitial.show();
                    if (!shown) {
                        reporter.onShowFailed(AdNetwork.FAN, "The Ad was not shown");
                        reporter.onClosed(AdNetwork.FAN);
                    }
                } catch (Throwable e) {
                    reporter.onShowFailed(AdNetwork.FAN, e.getMessage());
                    reporter.onClosed(AdNetwork.FAN);
                }
            } else if (dfpInterstitial != null && dfpInterstitial.isLoaded()) {
                try {
                    dfpInterstitial.show();
                    shown = true;
                } catch (Throwable e) {
                    reporter.onShowFailed(AdNetwork.DFP, e.getMessage());
                    reporter.onClosed(AdNetwork.DFP);
                }
            } else if (madInterstitial != null && madInterstitial.isLoaded()) {
                try {
                    madInterstitial.show();
                    shown = true;
                } catch (Throwable e) {
                    reporter.onShowFailed(AdNetwork.MAD, e.getMessage());
                    reporter.onClosed(AdNetwork.MAD);
                }
            } else if (UnityAds.isReady(AdConfig.unityVideoId)) {
                // Without an Activity the Unity show fails and is closed.
                Activity activity = findActivity(context);
                if (activity != null) {
                    try {
                        UnityAds.show(activity, AdConfig.unityVideoId);
                        shown = true;
                    } catch (Throwable e) {
                        reporter.onShowFailed(AdNetwork.UNITY, e.getMessage());
                        reporter.onClosed(AdNetwork.UNITY);
                    }
                } else {
                    reporter.onShowFailed(AdNetwork.UNITY, "Unity Ads requires an Activity context to show ads");
                    reporter.onClosed(AdNetwork.UNITY);
                }
            } else {
                reporter.onShowFailed(AdNetwork.NONE, "Ads not found to display");
                reporter.onClosed(AdNetwork.NONE);
            }
        } catch (Throwable e) {
            // Catches errors thrown by the readiness checks themselves.
            reporter.onShowFailed(AdNetwork.NONE, e.getMessage());
            reporter.onClosed(AdNetwork.NONE);
        }

        // isReloadRequested reads the show callback now; the close posted above clears it only
        // when its runnable runs on the handler. A reload here needs a callback that asks for it,
        // unlike the close handlers, which also reload when there is no callback.
        if (!shown) {
            if (enabled && !loading.get() && reporter.isReloadRequested()) {
                // A failed show restarts the priority list from its first entry.
                networkIndex = 0;
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadNextNetwork();
                    }
                });
            }
        }
    }

    /**
     * Show ads from list of filtered ads
     *
     * @param context    The context
     * @param hidePriority The list of filtered ads
     */
    private void showFromList(Context context, List<AdNetwork> hidePriority) {
        // Tries ADM, DFP, FAN, MAD, then Unity; each one is skipped when listed in hidePriority,
        // and ADM and DFP are also skipped when isMediationFacebook holds for the ADM ad.
        boolean shown = false;
        try {
            if (admInterstitial != null && admInterstitial.isLoaded()
                    && ListFilter.isNotListed(hidePriority, AdNetwork.ADM)
                    && !isMediationFacebook()) {
                try {
                    admInterstitial.show();
                    shown = true;
                } catch (Throwable e) {
                    reporter.onShowFailed(AdNetwork.ADM, e.getMessage());
                    reporter.onClosed(AdNetwork.ADM);
                }
            } else if (dfpInterstitial != null && dfpInterstitial.isLoaded()
                    && ListFilter.isNotListed(hidePriority, AdNetwork.DFP)
                    && !isMediationFacebook()) {
                try {
                    dfpInterstitial.show();
                    shown = true;
                } catch (Throwable e) {
                    reporter.onShowFailed(AdNetwork.DFP, e.getMessage());
                    reporter.onClosed(AdNetwork.DFP);
                }
            } else if (fanInterstitial != null && fanInterstitial.isAdLoaded()
                    && ListFilter.isNotListed(hidePriority, AdNetwork.FAN)) {
                try {
                    shown = fanInterstitial.show();
                    if (!shown) {
                        reporter.onShowFailed(AdNetwork.FAN, "The Ad was not shown");
                        reporter.onClosed(AdNetwork.FAN);
                    }
                } catch (Throwable e) {
                    reporter.onShowFailed(AdNetwork.FAN, e.getMessage());
                    reporter.onClosed(AdNetwork.FAN);
                }
            } else if (madInterstitial != null && madInterstitial.isLoaded()
                    && ListFilter.isNotListed(hidePriority, AdNetwork.MAD)) {
                try {
                    madInterstitial.show();
                    shown = true;
                } catch (Throwable e) {
                    reporter.onShowFailed(AdNetwork.MAD, e.getMessage());
                    reporter.onClosed(AdNetwork.MAD);
                }
            } else if (UnityAds.isReady(AdConfig.unityVideoId)
                    && ListFilter.isNotListed(hidePriority, AdNetwork.UNITY)) {
                // Same Activity rule as in showLoadedAd.
                Activity activity = findActivity(context);
                if (activity != null) {
                    try {
                        UnityAds.show(activity, AdConfig.unityVideoId);
                        shown = true;
                    } catch (Throwable e) {
                        reporter.onShowFailed(AdNetwork.UNITY, e.getMessage());
                        reporter.onClosed(AdNetwork.UNITY);
                    }
                } else {
                    reporter.onShowFailed(AdNetwork.UNITY, "Unity Ads requires an Activity context to show ads");
                    reporter.onClosed(AdNetwork.UNITY);
                }
            } else {
                reporter.onShowFailed(AdNetwork.NONE, "Ads not found to display");
                reporter.onClosed(AdNetwork.NONE);
            }
        } catch (Throwable e) {
            reporter.onShowFailed(AdNetwork.NONE, e.getMessage());
            reporter.onClosed(AdNetwork.NONE);
        }

        // Same reload rule as in showLoadedAd after a failed show.
        if (!shown) {
            if (enabled && !loading.get() && reporter.isReloadRequested()) {
                networkIndex = 0;
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadNextNetwork();
                    }
                });
            }
        }
    }

    /**
     * Checks whether the loaded AdMob ad is served through the Facebook mediation adapter
     */
    private boolean isMediationFacebook() {
        boolean isMediation;

        try {
            // Takes the adapter class name from the ADM ad's ResponseInfo, or from the ad itself
            // when that gives none; no ADM ad, no name or any exception gives false.
            ResponseInfo responseInfo = (admInterstitial != null) ? admInterstitial.getResponseInfo() : null;

            String adapterClassName = null;
            if (responseInfo != null) {
                adapterClassName = responseInfo.getMediationAdapterClassName();
            }
            if (adapterClassName == null) {
                adapterClassName = (admInterstitial != null)
                        ? admInterstitial.getMediationAdapterClassName()
                        : null;
            }

            if (adapterClassName == null) {
                isMediation = false;
            } else {
                // Either Facebook adapter class name counts as Facebook mediation.
                isMediation = adapterClassName.equals(FacebookAdapter.class.getName())
                        || adapterClassName.equals(FacebookMediationAdapter.class.getName());
            }

        } catch (Throwable ignored) {
            isMediation = false;
        }

        return isMediation;
    }

    private void loadAdm() {
        // Checks run in this order: click limit, impression limit when isAdmLimited holds, valid
        // unit id, then the retry gate; each refusal is reported as a load failure, which moves
        // the waterfall on.
        if (isOverClickLimit(AdNetwork.ADM)) {
            reporter.onLoadFailed(AdNetwork.ADM, clickLimitMessage());
            return;
        }
        // The impression limit only applies to ADM when isAdmLimited holds for it, the same rule
        // used on close.
        if (AdConfigLoader.isAdmLimited(AdNetwork.ADM)
                && isOverImpressionLimit(AdNetwork.ADM)) {
            reporter.onLoadFailed(AdNetwork.ADM, impressionLimitMessage());
            return;
        }

        if (AdConfigLoader.isValidAdId(AdConfig.admobInterstitialId)) {
            try {
                // Created once and reused; the unit id and listener are set only at creation.
                if (admInterstitial == null) {
                    admInterstitial = new InterstitialAd(getContext());
                    admInterstitial.setAdUnitId(AdConfig.admobInterstitialId);
                    admInterstitial.setAdListener(admListener);
                }

                if (!canLoad(AdNetwork.ADM)) {
                    reportReloadTooMuch(AdNetwork.ADM);
                } else {
                    // Requests a new ad when none is loaded or loading, or when the cache is
                    // stale; an ad that is already loaded or still loading is reported as loaded
                    // at once.
                    if (!(admInterstitial.isLoading() || admInterstitial.isLoaded())
                            || isCacheExpired()) {
                        doLoadAdm();
                    } else {
                        logLoadState(AdNetwork.ADM, false);
                        reporter.dispatchLoaded(AdNetwork.ADM);
                    }
                }
            } catch (Throwable e) {
                // SDK exceptions become load failures so the next network is tried.
                reporter.onLoadFailed(AdNetwork.ADM, e.getMessage());
            }
        } else {
            reporter.onLoadFailed(AdNetwork.ADM,
                    "UnitID has not been configured or Invalid");
        }
    }

    /**
     * Starts the AdMob request; the result arrives later through admListener. Also called directly
     * by the ADM close handler, without canLoad.
     */
    private void doLoadAdm() {
        if (admInterstitial != null) {
            try {
                logLoadState(AdNetwork.ADM);
                admInterstitial.loadAd(AdMobHelper.buildAdRequest());
            } catch (Throwable e) {
                reporter.onLoadFailed(AdNetwork.ADM, e.getMessage());
            }
        } else {
            reporter.onLoadFailed(AdNetwork.ADM,
                    "Interstitial must be not null");
        }
    }

    /**
     * Facebook is gated only by the click limit here, not by the impression limit.
     */
    private void loadFan() {
        if (isOverClickLimit(AdNetwork.FAN)) {
            reporter.onLoadFailed(AdNetwork.FAN, clickLimitMessage());
            return;
        }

        if (AdConfigLoader.isValidAdId(AdConfig.fbInterstitialId)) {
            try {
                if (fanInterstitial == null) {
                    // The placement id is fixed at creation; later changes to fbInterstitialId are
                    // not picked up by this object.
                    fanInterstitial = new com.facebook.ads.InterstitialAd(getContext(), AdConfig.fbInterstitialId);
                }

                // Reloads when the ad is invalidated or not loaded; a valid loaded ad is reloaded
                // only when isCacheExpired is true.
                boolean isReload = fanInterstitial.isAdInvalidated()
                        || !fanInterstitial.isAdLoaded();

                if (!isReload && fanInterstitial.isAdLoaded()) {
                    isReload = isCacheExpired();
                }

                if (!canLoad(AdNetwork.FAN)) {
                    reportReloadTooMuch(AdNetwork.FAN);
                } else {
                    if (isReload) {
                        doLoadFan();
                    } else {
                        logLoadState(AdNetwork.FAN, false);
                        reporter.dispatchLoaded(AdNetwork.FAN);
                    }
                }
            } catch (Throwable e) {
                reporter.onLoadFailed(AdNetwork.FAN, e.getMessage());
            }
        } else {
            reporter.onLoadFailed(AdNetwork.FAN,
                    "PlacementID has not been configured or Invalid");
        }
    }

    private void doLoadFan() {
        if (fanInterstitial != null) {
            try {
                logLoadState(AdNetwork.FAN);
                // The listener is supplied with each request through the load config.
                fanInterstitial.loadAd(fanInterstitial.buildLoadAdConfig()
                        .withAdListener(fanListener)
                        .build());
            } catch (Throwable e) {
                reporter.onLoadFailed(AdNetwork.FAN, e.getMessage());
            }
        } else {
            reporter.onLoadFailed(AdNetwork.FAN,
                    "Interstitial must be not null");
        }
    }

    private void loadDfp() {
        // Same flow as loadAdm, without the impression limit.
        if (isOverClickLimit(AdNetwork.DFP)) {
            reporter.onLoadFailed(AdNetwork.DFP, clickLimitMessage());
            return;
        }

        if (AdConfigLoader.isValidAdId(AdConfig.pubInterstitialId)) {
            try {
                if (dfpInterstitial == null) {
                    dfpInterstitial = new PublisherInterstitialAd(getContext());
                    dfpInterstitial.setAdUnitId(AdConfig.pubInterstitialId);
                    dfpInterstitial.setAdListener(dfpListener);
                }

                if (!canLoad(AdNetwork.DFP)) {
                    reportReloadTooMuch(AdNetwork.DFP);
                } else {
                    if (!(dfpInterstitial.isLoading() || dfpInterstitial.isLoaded())
                            || isCacheExpired()) {
                        doLoadDfp();
                    } else {
                        logLoadState(AdNetwork.DFP, false);
                        reporter.dispatchLoaded(AdNetwork.DFP);
                    }
                }
            } catch (Throwable e) {
                reporter.onLoadFailed(AdNetwork.DFP, e.getMessage());
            }
        } else {
            reporter.onLoadFailed(AdNetwork.DFP,
                    "UnitID has not been configured or Invalid");
        }
    }

    private void doLoadDfp() {
        if (dfpInterstitial != null) {
            try {
                logLoadState(AdNetwork.DFP);
                // The result arrives later through dfpListener, attached at creation.
                dfpInterstitial.loadAd(DfpBannerLoader.buildRequest());
            } catch (Throwable e) {
                reporter.onLoadFailed(AdNetwork.DFP, e.getMessage());
            }
        } else {
            reporter.onLoadFailed(AdNetwork.DFP,
                    "Interstitial must be not null");
        }
    }

    /**
     * Unlike the other loaders, MAD has no click limit, unit id or cache-expiry check; it loads
     * only when the ad is neither loaded nor loading.
     */
    private void loadMad() {
        try {
            if (madInterstitial == null) {
                madInterstitial = new AdManager(getContext());
                madInterstitial.setCallback(madListener);
            }

            if (!canLoad(AdNetwork.MAD)) {
                reportReloadTooMuch(AdNetwork.MAD);
            } else {
                if (!(madInterstitial.isLoading() || madInterstitial.isLoaded())) {
                    doLoadMad();
                } else {
                    logLoadState(AdNetwork.MAD, false);
                    reporter.dispatchLoaded(AdNetwork.MAD);
                }
            }
        } catch (Throwable e) {
            reporter.onLoadFailed(AdNetwork.MAD, e.getMessage());
        }
    }

    /**
     * Results arrive through madListener, set when the object was created.
     */
    private void doLoadMad() {
        if (madInterstitial != null) {
            try {
                logLoadState(AdNetwork.MAD);
                madInterstitial.load();
            } catch (Throwable e) {
                reporter.onLoadFailed(AdNetwork.MAD, e.getMessage());
            }
        } else {
            reporter.onLoadFailed(AdNetwork.MAD,
                    "Interstitial must be not null");
        }
    }

    private void loadUnity() {
        // Needs a valid game id and placement id, and an SDK that is supported and either
        // initialized or initializing; each failed precondition is a load failure.
        if (isOverClickLimit(AdNetwork.UNITY)) {
            reporter.onLoadFailed(AdNetwork.UNITY, clickLimitMessage());
            return;
        }

        if (!AdConfigLoader.isValidAdId(AdConfig.unityGameId)) {
            reporter.onLoadFailed(AdNetwork.UNITY,
                    "GameId has not been configured or Invalid");
            return;
        }

        if (AdConfigLoader.isValidAdId(AdConfig.unityVideoId)) {
            try {
                if (!UnityAds.isSupported()
                        || !(UnityAds.isInitialized()
                        || AdSdkInitializer.isUnityInitializing())) {
                    reporter.onLoadFailed(AdNetwork.UNITY,
                            "UnityAds SDK is not supported or not initialized.");
                    return;
                }

                if (!canLoad(AdNetwork.UNITY)) {
                    reportReloadTooMuch(AdNetwork.UNITY);
                } else {
                    // Readiness is tracked by the Unity SDK per placement, so a ready placement is
                    // reported as loaded without a new request.
                    if (!UnityAds.isReady(AdConfig.unityVideoId)) {
                        doLoadUnity();
                    } else {
                        logLoadState(AdNetwork.UNITY, false);
                        reporter.dispatchLoaded(AdNetwork.UNITY);
                    }
                }
            } catch (Throwable e) {
                reporter.onLoadFailed(AdNetwork.UNITY, e.getMessage());
            }
        } else {
            reporter.onLoadFailed(AdNetwork.UNITY,
                    "PlacementId has not been configured or Invalid");
        }
    }

    /**
     * The show listener is added before load so it is in place for the show events that follow; it
     * is removed again if load throws, when the load fails or when the show finishes.
     */
    private void doLoadUnity() {
        try {
            logLoadState(AdNetwork.UNITY);
            UnityAds.addListener(unityListener);
            UnityAds.load(AdConfig.unityVideoId, unityLoadListener);
        } catch (Throwable e) {
            UnityAds.removeListener(unityListener);
            reporter.onLoadFailed(AdNetwork.UNITY, e.getMessage());
        }
    }

    /**
     * Reported as an ordinary load failure, so the waterfall moves to the next network.
     */
    private void reportReloadTooMuch(AdNetwork network) {
        reporter.onLoadFailed(network, "Ad was re-loaded too much. Try again it after 5s, 30s or bigger");
    }

    /**
     * The manager keeps no lifecycle state; pause, resume, and state save and restore have no
     * effect.
     */
    @Override
    public void pause() {

    }

    @Override
    public void onSaveState(Bundle outState) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {

    }

    /**
     * Forwards ad events to the show callback and updates the state
     */
    private class EventReporter {

        /**
         * Used by close handlers: reload unless a callback is set and declines.
         */
        boolean isReloadAllowed() {
            return callback == null || callback.shouldReload();
        }

        /**
         * Used after failed shows: reload only when a callback is set and asks for it.
         */
        boolean isReloadRequested() {
            return callback != null && callback.shouldReload();
        }

        /**
         * The close is the last event of a show, so the callback is cleared after onAdClosed
         * returns; if it throws, the callback stays set. The null check is repeated in the
         * runnable because the field may change before it runs.
         */
        private void dispatchClosed(final AdNetwork network) {
            if (callback != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            try {
                                callback.onAdClosed(network);
                                callback = null;
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        /**
         * Click, open and show-failure dispatches keep the callback, so later events of the same
         * show still reach it.
         */
        private void dispatchClicked(final AdNetwork network) {
            if (callback != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            try {
                                callback.onAdClicked(network);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        private void dispatchOpened(final AdNetwork network) {
            if (callback != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            try {
                                callback.onAdOpened(network);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        private void dispatchShowFailed(final AdNetwork network, final String msg) {
            if (callback != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            try {
                                callback.onAdFailedToShow(network, msg);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        /**
         * Clears the loading state, restarts the interval and cache clocks, and removes the
         * failure record; ListenerEventReporter adds the callback dispatch.
         */
        void onLoaded(AdNetwork network) {
            if (AdLog.isEnabled()) {
                AdLog.debug(network.name() + ", Interstitial loaded");
            }
            resetLoadState();
            refreshTimestamps();

            reportLoadSuccess(network);
        }

        /**
         * Records the failure in the retry gate; the move to the next network is in
         * ListenerEventReporter.onLoadFailed.
         */
        void onLoadFailed(AdNetwork network, String msg) {
            if (AdLog.isEnabled()) {
                AdLog.warn(network.name() + ", Interstitial failed. msg: " + msg);
            }

            reportLoadFailure(network);
        }

        /**
         * While interstitialMaxClick is set, each close increments and saves the counter that
         * isOverClickLimit reads for this network's unit id; closes that follow failed shows count
         * too.
         */
        void onClosed(AdNetwork network) {
            int clicks = 0;
            if (AdConfig.interstitialMaxClick > 0) {
                String unitId = networkUnitId(network);
                clicks = statsStore.incrementClicks(getContext(), unitId);
                statsStore.saveClicks(getContext(), unitId, clicks);
            }

            if (AdLog.isEnabled()) {
                AdLog.debug(network.name() + ", Interstitial closed, click: " + clicks);
            }

            resetLoadState();

            dispatchClosed(network);
        }

        /**
         * Clicks only reset the load state and reach the callback; the counter is updated in
         * onClosed.
         */
        void onClicked(AdNetwork network) {
            if (AdLog.isEnabled()) {
                AdLog.debug(network.name() + ", Interstitial clicked");
            }
            resetLoadState();

            dispatchClicked(network);
        }

        /**
         * An open also starts a new show interval and cache period through refreshTimestamps.
         */
        void onOpened(AdNetwork network) {
            int imps = 0;
            // Impressions are counted on open only when a limit is set and isAdmLimited holds for
            // this network.
            if (AdConfig.admobImpressions > 0 && AdConfigLoader.isAdmLimited(network)) {
                String unitId = networkUnitId(network);
                imps = statsStore.incrementImpressions(getContext(), unitId);
                statsStore.saveImpressions(getContext(), unitId, imps);
            }

            if (AdLog.isEnabled()) {
                AdLog.debug(network.name() + ", Interstitial opened, imps: " + imps);
            }

            resetLoadState();
            refreshTimestamps();

            dispatchOpened(network);
        }

        /**
         * A failed show ends any loading state; callers report the close next, which clears the
         * callback.
         */
        void onShowFailed(AdNetwork network, String msg) {
            if (AdLog.isEnabled()) {
                AdLog.debug(network.name() + ", Interstitial is not opened");
            }
            resetLoadState();

            dispatchShowFailed(network, msg);
        }

        /**
         * Impressions restart the interval and cache clocks but are not passed to the show
         * callback.
         */
        void onImpression(AdNetwork network) {
            if (AdLog.isEnabled()) {
                AdLog.debug(network.name() + ", Interstitial impressions");
            }
            resetLoadState();

            refreshTimestamps();
        }

        /**
         * Both clocks move together, so the show interval and the 50-minute cache period start
         * from the same event.
         */
        void refreshTimestamps() {
            lastLoadTime = System.currentTimeMillis();
            lastShownTime = System.currentTimeMillis();

            loadRetryCount = 0;
        }

        /**
         * Called by every reporter event other than an intermediate load failure, so loading stays
         * true while the waterfall moves past failing networks and ends on any other event.
         */
        void resetLoadState() {
            loadRetryCount = 0;

            loading.set(false);
        }
    }

    /**
     * Also forwards load results to the load callback and moves on to the next network on failure
     */
    private class ListenerEventReporter extends EventReporter {

        /**
         * Delivers success to the load callback on the handler; the callback is cleared after a
         * normal return, so a later result does not reach it.
         */
        private void dispatchLoaded(final AdNetwork network) {
            resetLoadState();

            if (loadCallback != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadCallback != null) {
                            try {
                                loadCallback.onAdLoaded(network);
                                loadCallback = null;
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                });
            }
        }

        /**
         * Also used directly by loadAd for blocked requests.
         */
        private void dispatchLoadFailed(final AdNetwork network, final String msg) {
            resetLoadState();

            if (loadCallback != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadCallback != null) {
                            try {
                                loadCallback.onAdFailedToLoad(network, msg);
                                loadCallback = null;
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                });
            }
        }

        @Override
        void onLoaded(AdNetwork network) {
            // Base handling runs first, so the load state is reset and the failure record cleared
            // before the load callback is posted.
            super.onLoaded(network);

            dispatchLoaded(network);
        }

        @Override
        void onLoadFailed(AdNetwork network, String msg) {
            // Base handling records the failure in the gate before the decision to try another
            // network.
            super.onLoadFailed(network, msg);

            // With three networks, the first failure makes loadRetryCount 1 and the second makes
            // it 2; both are below 3, so the next network is posted each time. The third makes it
            // 3 and the failure goes to the load callback. A list of one network fails at once.
            int max = networkQueue.countAds(true);
            if (max > 1 && ++loadRetryCount < max) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadNextNetwork();
                    }
                });
                return;
            }

            // The next waterfall starts from the top of the list.
            networkIndex = 0;
            loadRetryCount = 0;

            dispatchLoadFailed(network, msg);
        }
    }

    /**
     * Receives Unity show events while attached; only events for AdConfig.unityVideoId are
     * handled, except onUnityAdsError, which records any message.
     */
    private class UnityListener implements IUnityAdsExtendedListener {
        /**
         * Reason for the latest Unity failure; unityLoadListener reads it and clears it when a
         * load fails.
         */
        private String lastError;

        @Override
        public void onUnityAdsClick(String placementId) {
            if (StringUtils.isEqual(placementId, AdConfig.unityVideoId)) {
                reporter.onClicked(AdNetwork.UNITY);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            if (StringUtils.isEqual(placementId, AdConfig.unityVideoId)) {
                reporter.onOpened(AdNetwork.UNITY);
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            if (StringUtils.isEqual(placementId, AdConfig.unityVideoId)) {
                // Detached after each show; doLoadUnity attaches it again for the next load.
                UnityAds.removeListener(unityListener);
                // An ERROR finish reports a show failure before the close, so the callback gets
                // both.
                if (finishState == UnityAds.FinishState.ERROR) {
                    reporter.onShowFailed(AdNetwork.UNITY, "placementId: " + placementId);
                }

                // Read before onClosed, as in the other close handlers; if the Unity click limit
                // is not passed, the reload restarts the priority list from its first entry.
                boolean reload = enabled && reporter.isReloadAllowed();
                reporter.onClosed(AdNetwork.UNITY);

                if (reload) {
                    if (!isOverClickLimit(AdNetwork.UNITY)) {
                        networkIndex = 0;

                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                loadNextNetwork();
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
            if (StringUtils.isEqual(placementId, AdConfig.unityVideoId)) {
                // Only the no-fill and disabled states record a reason; other state changes keep
                // the previous value.
                if (newState == UnityAds.PlacementState.NO_FILL) {
                    lastError = "No fill";
                } else if (newState == UnityAds.PlacementState.DISABLED) {
                    lastError = "Placement is disabled";
                }
            }
        }

        /**
         * Readiness is checked through UnityAds.isReady instead, so this event is not used.
         */
        @Override
        public void onUnityAdsReady(String placementId) {
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String errorMessage) {
            lastError = errorMessage;
        }
    }
}
