package androidx.appsupport.internal.ads.app;

import java.util.List;

import unnamed.AdNetwork;

/** An ad activity that can store its own network order as the default priorities. */
public class TempoAdActivity extends AdActivity {

    protected List<AdNetwork> getDefaultAdPriority() {
        return AdNetwork.getDefaultList();
    }

    /** This screen's network order; null keeps the stored one. */
    protected List<AdNetwork> getAdPriority() {
        return null;
    }

    /** Stores getAdPriority() as the default native and interstitial order. */
    protected void storeAdPriority() {
        if (adDisplay != null) {
            adDisplay.setDefaultPriorities(getAdPriority(), getAdPriority());
        }
    }
}
