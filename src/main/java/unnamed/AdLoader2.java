/*
 * Runs a banner or native ad fallback chain: load stores the config and posts loadNext, and a
 * subclass's loadNext picks the network at attemptIndex from AdPriorityManager and hands it the
 * shared FormatListener. That listener receives each network's result on the loader's behalf. On
 * success it resets the chain and forwards to the config's callback; on failure it posts loadNext
 * again until the priority list or the retry count runs out, then forwards the failure. For
 * networks that AdConfigLoader.isAdmLimited marks, canLoad, the listener and defaultPolicy
 * together track failures and impressions per placement.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Base of a fallback chain. Each failure advances attemptIndex and posts loadNext until every
 * network in AdPriorityManager has been tried or the retry limit trips.
 */
public class AdLoader2 {
    /**
     * Static, so every loader shares one policy. NoIdlePolicy gives 0 ms idle time and always
     * reports exhaustion, so when no custom schedule applies a recorded failure never blocks a
     * reload and each checkPoint resets its count to 0.
     */
    private static AdRetryPolicy defaultPolicy = new NoIdlePolicy();
    private static final AdTrackingStore storage = AdTrackingStore.getInstance();

    /**
     * Passed to every network helper as its callback; its methods advance or end the chain and
     * read attemptIndex and retryCount from this loader.
     */
    final FormatListener listener = new FormatListener();
    final ViewGroup container;

    private AdLoadConfig config;
    private WeakReference<Context> contextRef;
    private final Handler handler;
    private final AdPriorityManager priorityManager;
    /**
     * Index into the priority list of the next network to try; a subclass's loadNext advances it
     * before loading. retryCount counts failures since the last reset.
     */
    private int attemptIndex;
    private int retryCount;

    AdLoader2(Context context, Handler handler, ViewGroup adContainer) {
        // The context is held weakly; getContext can recover one from the container if it has been
        // collected.
        contextRef = new WeakReference<>(Preconditions.requireNonNull(context, "context must not be null"));
        this.handler = Preconditions.requireNonNull(handler, "handler must not be null");
        container = Preconditions.requireNonNull(adContainer, "adContainer must not be null");
        priorityManager = AdPriorityManager.getInstance();
        // Priorities are loaded here so that getCount and getAd already reflect them when the
        // first posted loadNext runs.
        priorityManager.loadNativePriorities(context);
        attemptIndex = 0;
        retryCount = 0;
    }

    public final void load(AdLoadConfig config) {
        this.config = config;

        // Loading is posted rather than run inline, so it starts on the handler's thread after
        // load returns. config is set first so that loadNext sees it.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                loadNext();
            }
        });
    }

    /**
     * Subclasses call this first and then load the network at getAttemptIndex. Only a negative
     * index, which can come only from setAttemptIndex, restarts the chain here with a fresh retry
     * count.
     */
    protected void loadNext() {
        // reset attempts
        if (attemptIndex < 0) {
            attemptIndex = 0;
            retryCount = 0;
        }
    }

    int getAttemptIndex() {
        return attemptIndex;
    }

    void setAttemptIndex(int v) {
        attemptIndex = v;
    }

    private void resetAttempts() {
        attemptIndex = 0;
        retryCount = 0;
    }

    /**
     * Compares before incrementing: counts 0 to 10 give false, so the 12th call is the first to
     * return true, and the counter keeps rising on every call.
     */
    private boolean exceedsRetryLimit() {
        return retryCount++ > 10; // max is 10
    }

    AdPriorityManager getPriorityManager() {
        return priorityManager != null ? priorityManager : AdPriorityManager.getInstance();
    }

    /**
     * Returns null only when both the held context and the container's context are gone; a
     * recovered context is cached for later calls.
     */
    Context getContext() {
        Context ctx = contextRef.get();
        if (ctx == null && container != null) {
            if ((ctx = container.getContext()) != null) {
                contextRef = new WeakReference<>(ctx);
            }
        }
        return ctx;
    }

    public Handler getHandler() {
        return handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    /**
     * With no config yet, there is no callback, the style is null and no network is excluded.
     */
    AdCallback getAdListener() {
        return config != null ? config.getAdListener() : null;
    }

    AdStyle getStyle() {
        return config != null ? config.getStyle() : null;
    }

    boolean isExcluded(AdNetwork network) {
        return config != null && config.excludes(network);
    }

    /**
     * Builds a line such as "current index: 2/5"; any throwable, including a null network, is
     * swallowed so logging can never stop a load.
     */
    void logLoading(String format, AdNetwork network, int currentIndex) {
        if (AdLog.isEnabled()) {
            try {
                String message = "BaseAdFormat, Ad is loading [net: " + network.name() + ", type: " + format + ", current index: " + currentIndex + '/' + getPriorityManager().getCount() + ", list: " + getPriorityManager().getNames() + ']';
                AdLog.debug(message);
            } catch (Throwable e) {
                // ignored
            }
        }
    }

    /**
     * Reports through the loader's own listener, so a blocked network counts as a failure and the
     * chain moves on to the next one.
     */
    void reportReloadFailure(AdNetwork network, String adUnitId) {
        AdEventDispatcher.onAdRequest(listener, adUnitId);
        AdEventDispatcher.onAdFailed(network, container, network.name() + ": Ad was re-loaded too much or exceeded impressions", listener);
    }

    /**
     * Blocks only when the placement's stored impressions exceed the limit, or when the policy
     * refuses the key; buildKey turns ADM and "abc" into "ADM_abc".
     */
    boolean canLoad(AdNetwork network, String key) {
        // Only networks for which isAdmLimited holds are throttled. Others always load.
        if (defaultPolicy == null) return true;
        if (AdConfigLoader.isAdmLimited(network)) {
            if (AdConfig.admobImpressions > 0 && exceedsImpressionLimit(key)) {
                return false;
            }
            return defaultPolicy.checkPoint(network, buildKey(network, key));
        }
        return true;
    }

    private String buildKey(AdNetwork network, String key) {
        return network.name() + "_" + key;
    }

    /**
     * False for an empty key or a limit of zero or less. The test is strictly greater: with a
     * limit of 5, five stored impressions still load and six block.
     */
    private boolean exceedsImpressionLimit(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        int impressions = 0;
        int limit = AdConfig.admobImpressions;

        if (limit > 0) {
            AdTrackInfo stats = storage.getTrackInfo(getContext(), key);
            impressions = stats != null ? stats.getImpressions() : 0;
        }

        return limit > 0 && impressions > limit;
    }

    /**
     * Stores the count returned by incrementImpressions, so each successful throttled load adds
     * one per placement.
     */
    private void recordImpression(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        int impression = storage.incrementImpressions(getContext(), key);
        storage.saveImpressions(getContext(), key, impression);
    }

    private static class NoIdlePolicy extends AdRetryPolicy {
        @Override
        protected long idleTimeAt(int idx) {
            return 0;
        }

        @Override
        protected boolean exhausted(int idx) {
            return true;
        }
    }

    /**
     * Forwards each result to the config's callback by posting it to the handler, so callbacks run
     * on the handler's thread after this method returns; a throwing callback is swallowed.
     */
    private class FormatListener extends AdCallback {
        @Override
        public void onAdLoaded(final AdNetwork network, final ViewGroup container, final Object ad) {
            // reset retry count
            resetAttempts();

            // delegate to its listener
            AdCallback listener = getAdListener();
            if (listener != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            try {
                                listener.setPlacement(getPlacement());
                                listener.onAdLoaded(network, container, ad);
                            } catch (Throwable e) {
                                // ignored
                            }
                        }
                    }
                });
            }

            // Success removes the failure record, so the next checkPoint for this placement allows
            // loading at once.
            if (defaultPolicy != null && AdConfigLoader.isAdmLimited(network)) {
                defaultPolicy.removePoint(network, buildKey(network, getPlacement()));

                if (AdConfig.admobImpressions > 0) recordImpression(getPlacement());
            }
        }

        @Override
        public void onAdFailed(final AdNetwork network, final ViewGroup container, final String error) {
            // try again with the next network
            if (getAttemptIndex() < getPriorityManager().getCount() && !exceedsRetryLimit()) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadNext();
                    }
                });
            }
            // now its end of chain
            else {
                // Resetting here makes the next load start again from the first network.
                resetAttempts();

                // delegate to its listener
                AdCallback listener = getAdListener();
                if (listener != null) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                try {
                                    listener.setPlacement(getPlacement());
                                    listener.onAdFailed(network, container, error);
                                } catch (Throwable e) {
                                    // ignored
                                }
                            }
                        }
                    });
                }
            }

            // Failure points are recorded only while connectivity is reported, so offline failures
            // add no back-off; over the impression limit nothing is recorded.
            if (defaultPolicy != null &&
                    AdConfigLoader.isAdmLimited(network) &&
                    ConnectivityUtils.isNetworkAvailable(getContext())) {
                // guard against impression-limit
                if (AdConfig.admobImpressions > 0) {
                    if (exceedsImpressionLimit(getPlacement())) {
                        return;
                    }
                }

                defaultPolicy.putPoint(network, buildKey(network, getPlacement()));
            }
        }

        /**
         * Only forwards the event; the chain state is left as it is.
         */
        @Override
        public void onAdClosed(final AdNetwork network) {
            // delegate to its listener
            AdCallback listener = getAdListener();
            if (listener != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            try {
                                listener.setPlacement(getPlacement());
                                listener.onAdClosed(network);
                            } catch (Throwable e) {
                                // ignored
                            }
                        }
                    }
                });
            }
        }
    }
}
