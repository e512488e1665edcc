package unnamed;

import android.view.ViewGroup;

/**
 * Listener of a banner or native load. Every method does nothing unless overridden, except that
 * onAdRequest keeps the requested unit id as the placement.
 */
public class AdCallback {
    private String placement;

    public void onAdRequest(String unitId) {
        setPlacement(unitId);
    }

    public void onAdLoaded(AdNetwork network, ViewGroup container, Object ad) {
    }

    public void onAdFailed(AdNetwork network, ViewGroup container, String message) {
    }

    public void onAdClicked(AdNetwork network) {
    }

    public void onAdClosed(AdNetwork network) {
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public String getPlacement() {
        return placement;
    }
}
