/*
 * Implements AdController as a front that routes each call to one of three helpers. Interstitial
 * work goes to an AdService taken from InterstitialAdManager, network order questions go to
 * AdPriorityManager, and banners are loaded by a new BannerAdLoader for each container. Maps of ad
 * containers are resumed, paused or destroyed one by one through AdViewUtils. The constructor's
 * context is kept weakly and preferred over contexts passed to later calls. drawChance offers a
 * random yes/no gate whose miss streak is shared by all instances.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdManager implements AdController {
    /**
     * Static, so the streak of misses is counted across every instance.
     */
    private static int missCount;
    private final Random random = new Random();
    private final WeakReference<Context> contextRef;
    private final Handler handler;
    private final AdService service;
    private final AdPriorityManager priorityManager;

    public AdManager(Context context) {
        contextRef = new WeakReference<>(Preconditions.requireNonNull(context, "context must not be null"));
        // A no-argument Handler binds to the current thread's looper, so this constructor must run
        // on a thread that has one.
        handler = new Handler();
        service = InterstitialAdManager.getInstance(context);
        priorityManager = AdPriorityManager.getInstance();
    }

    AdService getService() {
        return service == null ? InterstitialAdManager.getInstance(getContext()) : service;
    }

    private AdPriorityManager getPriorityManager() {
        return priorityManager == null ? AdPriorityManager.getInstance() : priorityManager;
    }

    Handler getHandler() {
        return handler != null ? handler : new Handler();
    }

    public Context getContext() {
        return contextRef.get();
    }

    @Override
    public void loadAd(Context context, boolean reloadEnabled, AdLoadCallback listener) {
        AdService service = getService();
        service.setEnabled(reloadEnabled);
        service.init(resolveContext(context));
        service.loadAd(resolveContext(context), listener);
    }

    @Override
    public void resumeAdContainers(boolean show, Map<String, ViewGroup> containers) {
        try {
            if (containers != null) {
                for (String key : containers.keySet()) {
                    ViewGroup adContainer = containers.get(key);
                    if (adContainer == null) continue;
                    AdViewUtils.resumeAd(adContainer);
                }
            }
        } catch (Throwable throwable) {
            if (AdLog.isEnabled()) AdLog.info("Error while resume ad: " + throwable.getMessage());
        }

        if (!show) {
            getService().resume();
        }
    }

    @Override
    public void pauseAdContainers(boolean ready, Map<String, ViewGroup> containers) {
        try {
            if (containers != null) {
                for (String key : containers.keySet()) {
                    ViewGroup adContainer = containers.get(key);
                    if (adContainer == null) {
                        continue;
                    }
                    AdViewUtils.pauseAd(adContainer);
                }
            }
        } catch (Throwable err) {
            if (AdLog.isEnabled()) {
                AdLog.info("Error while pause ad: " + err.getMessage());
            }
        }

        if (!ready) {
            getService().pause();
        }
    }

    @Override
    public void destroyAdContainers(boolean ready, Map<String, ViewGroup> containers) {
        try {
            if (containers == null) {
                return;
            }

            for (String key : containers.keySet()) {
                ViewGroup v = containers.get(key);
                if (v == null) {
                    continue;
                }
                AdViewUtils.destroyAd(v);
            }
            containers.clear();
        } catch (Throwable err) {
            if (AdLog.isEnabled()) {
                AdLog.info("Error while destroy ad: " + err.getMessage());
            }
        }
    }

    @Override
    public void restoreState(boolean ready, Bundle state) {
        if (!ready) {
            getService().onRestoreState(state);
        }
    }

    @Override
    public void saveState(boolean ready, Bundle state) {
        if (!ready) {
            getService().onSaveState(state);
        }
    }

    @Override
    public void setDefaultPriorities(List<AdNetwork> nativeNetworks, List<AdNetwork> interstitialNetworks) {
        getPriorityManager().setDefaultPriorities(getContext(), nativeNetworks, interstitialNetworks);
    }

    @Override
    public AdNetwork getAdNetwork(int index, boolean interstitial) {
        return getPriorityManager().selectAd(index, interstitial);
    }

    @Override
    public int getNetworkCount(boolean interstitial) {
        return getPriorityManager().countAds(interstitial);
    }

    /**
     * Returns the held context if it is still alive, otherwise the argument; null when both are
     * null.
     */
    Context resolveContext(Context context) {
        Context ctx = getContext();
        return (ctx != null || context == null) ? ctx : context;
    }

    /**
     * Like resolveContext, but the fallback is the view's own context.
     */
    private Context resolveViewContext(View view) {
        Context ctx = getContext();
        return (ctx != null || view == null) ? ctx : view.getContext();
    }

    @Override
    public void attachAdView(ViewGroup adContainer, AdLoadConfig config) {
        BannerAdLoader loader = new BannerAdLoader(resolveViewContext(adContainer), getHandler(), adContainer);
        loader.load(config);
    }

    @Override
    public boolean drawChance() {
        // Values of zero or less in sampleRange and sampleDivisor fall back to 200 and 4 in
        // drawChance.
        return drawChance(AdConfig.sampleRange, AdConfig.sampleDivisor);
    }

    @Override
    public boolean drawChance(int range, int step) {
        // With range 200 and step 4, nextInt gives 0 to 199, and 50 of those are multiples of 4,
        // so about one call in four hits. missCount is static, so the miss streak is shared by all
        // instances.
        if (range <= 0) {
            range = 200;
        }

        if (step <= 0) {
            step = 4;
        }

        boolean result = random.nextInt(range) % step == 0;
        if (result) {
            missCount = 0;
        } else {
            // after a miss, every fifth call still counts as a hit
            missCount++;
            // Trace: misses one to four return false, the fifth returns true without resetting
            // missCount, so the tenth, fifteenth and later consecutive misses also return true.
            result = missCount % 5 == 0;
        }
        return result;
    }

    @Override
    public void requestAd(Context context, AdShowCallback callback, int extraDelayMillis) {
        Context ctx = context == null ? getContext() : context;
        getService().showAdAfterInterval(ctx, callback, extraDelayMillis);
    }

    @Override
    public void requestAdIfAllowed(Context context, AdShowCallback callback, boolean enable) {
        Context ctx = context == null ? getContext() : context;
        getService().showAdIfAllowed(ctx, callback, enable);
    }

    @Override
    public void requestAds(Context context, AdShowCallback callback, List<AdNetwork> networks) {
        Context ctx = context == null ? getContext() : context;
        getService().showAdList(ctx, callback, networks);
    }

    @Override
    public boolean isFanAdLoaded() {
        return getService().hasFanAd();
    }

    @Override
    public boolean isIntervalElapsed(int extraDelayMillis) {
        return getService().isIntervalElapsed(extraDelayMillis);
    }
}
