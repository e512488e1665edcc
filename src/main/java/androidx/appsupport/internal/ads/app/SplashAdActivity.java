/*
 * Splash activity that reads stored ad IDs, builds a DefaultAdManager and starts loading when
 * created, then stores the ad priority. Both priority getters return the inherited default list.
 */
package androidx.appsupport.internal.ads.app;

import android.os.Bundle;

import java.util.List;

import unnamed.AdConfigLoader;
import unnamed.AdNetwork;
import unnamed.DefaultAdManager;

public class SplashAdActivity extends CleverAdActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so ads have already started when storeAdPriority is
        // called.
        storeAdPriority();
    }

    @Override protected void startAds() {
        // IDs are loaded before the controller is built and asked to load.
        AdConfigLoader.loadAdIds(this);
        adDisplay = new DefaultAdManager(this);
        adDisplay.loadAd(this, true, null);
    }

    @Override protected List<AdNetwork> getDefaultAdPriority() {
        return super.getDefaultAdPriority();
    }

    @Override protected List<AdNetwork> getAdPriority() {
        // The default list is returned, ignoring any other priority source from the superclass.
        return getDefaultAdPriority();
    }

}
