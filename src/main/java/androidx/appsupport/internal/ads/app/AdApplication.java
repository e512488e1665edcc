/*
 * Loads the stored ad IDs when the application starts, then starts the ad SDK for each valid
 * network in the combined priority list. When the list cannot be read or is empty, it starts a
 * fixed default set instead.
 */
package androidx.appsupport.internal.ads.app;

import android.content.Context;

import java.util.List;

import unnamed.AdConfigLoader;
import unnamed.AdNetwork;
import unnamed.AdPriorityManager;

public class AdApplication extends InitApplication {

    @Override public void onCreate() {
        super.onCreate();
        // Stored ad settings first: the networks set up below read them.
        AdConfigLoader.loadAdIds(getApplicationContext());
        // auto initialize all Ad networks that supported.
        initAdNetworks(getApplicationContext());
    }

    static void initAdNetworks(Context context) {
        // Stays null if the priority lookup throws, which sends control to the default set below.
        List<AdNetwork> networks = null;
        try {
            networks = AdPriorityManager.getInstance().getCombinedPriorities(context);
        }
        catch (Throwable e) {
            // ignore
        }
        if (networks != null && networks.size() > 0) {
            for (AdNetwork network : networks) {
                // Invalid entries are skipped, and valid networks other than the four matched here
                // start nothing.
                if (AdNetwork.isValid(network)) {
                    if (network == AdNetwork.ADM) {
                        AdSdkInitializer.initAdMob(context);
                    }
                    else if (AdNetwork.FAN == network) {
                        AdSdkInitializer.initFacebookAds(context);
                    }
                    else if (AdNetwork.MAD == network) {
                        // MAD starts no SDK; it only stores a timestamp through AdSdkInitializer.
                        AdSdkInitializer.scheduleAdRefresh(context);
                    }
                    else if (AdNetwork.UNITY == network) {
                        AdSdkInitializer.initUnityAds(context);
                    }
                }
            }
        }
        else {
            // The default set covers AdMob, Facebook and the timestamp step, but not Unity Ads.
            AdSdkInitializer.initAdMob(context);
            AdSdkInitializer.initFacebookAds(context);
            AdSdkInitializer.scheduleAdRefresh(context);
        }
    }

}
