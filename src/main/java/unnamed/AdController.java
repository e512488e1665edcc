package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * Contract between the ad layer and its callers. Most state and container methods take
 * isBreakAllowed, and the same flag should be passed to the matching save, restore, resume, pause
 * and destroy calls.
 */
public interface AdController {

    /**
     * Load ads
     */
    void loadAd(Context context, boolean reloadEnabled, AdLoadCallback callback);

    /**
     * Request an ad once the interval since the last one, plus extraDelayMillis, has passed
     */
    void requestAd(Context context, AdShowCallback callback, int extraDelayMillis);

    /**
     * Request an ad for specific networks
     */
    void requestAds(Context context, AdShowCallback callback, List<AdNetwork> networks);

    /**
     * Request an ad for the current network
     */
    void requestAdIfAllowed(Context context, AdShowCallback callback, boolean isBreakAllowed);

    /**
     * Get the ad network at an index of the list
     *
     * @return AdNetwork
     */
    AdNetwork getAdNetwork(int index, boolean interstitial);

    /**
     * Get the number of networks in the list
     *
     * @return int
     */
    int getNetworkCount(boolean interstitial);

    /**
     * Check if the interval since the last ad, plus extraDelayMillis, has passed
     *
     * @return boolean
     */
    boolean isIntervalElapsed(int extraDelayMillis);

    /**
     * Save current instance state
     */
    void saveState(boolean isBreakAllowed, Bundle outState);

    /**
     * Restore current instance state
     */
    void restoreState(boolean isBreakAllowed, Bundle savedState);

    /**
     * Resume the ads in the view containers
     */
    void resumeAdContainers(boolean isBreakAllowed, Map<String, ViewGroup> containers);

    /**
     * Pause the ads in the view containers
     */
    void pauseAdContainers(boolean isBreakAllowed, Map<String, ViewGroup> containers);

    /**
     * Destroy the ads in the view containers and clear them
     */
    void destroyAdContainers(boolean isBreakAllowed, Map<String, ViewGroup> containers);

    /**
     * Attach ad view to a container
     */
    void attachAdView(ViewGroup containers, AdLoadConfig adLoadConfig);

    /**
     * Draw a random number below range and check that it is a multiple of step
     *
     * @return boolean
     */
    boolean drawChance(int range, int step);

    /**
     * Check if an Audience Network interstitial is loaded
     *
     * @return boolean
     */
    boolean isFanAdLoaded();

    /**
     * Store the default native and interstitial network orders
     */
    void setDefaultPriorities(List<AdNetwork> nativeNetworks, List<AdNetwork> interstitialNetworks);

    /**
     * Draw the configured chance of showing an ad
     *
     * @return boolean
     */
    boolean drawChance();
}
