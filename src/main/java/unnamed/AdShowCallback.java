package unnamed;

/**
 * Listener of one interstitial show. Every method may be overridden alone: a failed show reports
 * onFailed, a closed ad (also after a failed show) reports onFinished, so the screen goes on.
 */
public abstract class AdShowCallback {

    public void onAdOpened(AdNetwork network) {
    }

    public void onAdClicked(AdNetwork network) {
    }

    public void onAdFailedToShow(AdNetwork network, String message) {
        onFailed(network, message);
    }

    public void onAdClosed(AdNetwork network) {
        onFinished(network);
    }

    /** Whether the manager loads the next ad after this one closes. */
    public boolean shouldReload() {
        return true;
    }

    public void onFailed(AdNetwork network, String message) {
    }

    public void onFinished(AdNetwork network) {
    }
}
