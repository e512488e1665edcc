/*
 * Always builds a new AdManager on start, replacing any existing controller.
 */
package androidx.appsupport.internal.ads.app;

import unnamed.AdManager;

public class CleverAdActivity extends TempoAdActivity {

    @Override protected void startAds() {
        adDisplay = new AdManager(this);
        adDisplay.loadAd(this, true, null);
    }

}
