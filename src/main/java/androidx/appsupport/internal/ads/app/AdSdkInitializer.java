/*
 * Static helpers that start the Facebook Audience Network, Google Mobile Ads and Unity Ads SDKs,
 * plus a timestamp-storing step. Every starter is synchronized on the class. The two flags mark an
 * initialization in flight and block a second start; completion callbacks or a thrown exception
 * clear them, after which a later call may start the SDK again.
 */
package androidx.appsupport.internal.ads.app;

import android.content.Context;

import androidx.appsupport.madnetwork.ads.AdTimestamps;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import unnamed.AdConfig;
import unnamed.AdConfigLoader;
import unnamed.AdLog;

/**
 * Ad network initializer. Safe to call multiple times.
 */
public final class AdSdkInitializer {

    /**
     * Set just before MobileAds.initialize and cleared by its completion listener or by an
     * exception.
     */
    private static boolean admobInitializing;
    private static boolean unityInitializing;

    static void scheduleAdRefresh(Context context) {
        // Starts no SDK; it only stores the value through AdTimestamps.
        AdTimestamps.storeTimestamp(context, 600000L);
    }

    static synchronized void initFacebookAds(Context context) {
        try {
            // Skipped once the SDK reports initialized, so the autoplay settings are applied only
            // on the first initialization.
            if (!AudienceNetworkAds.isInitialized(context)) {
                AudienceNetworkAds.initialize(context);
                AdSettings.setVideoAutoplay(true);
                AdSettings.setVideoAutoplayOnMobile(true);
            }
        }
        catch (Throwable e) {
            // ignore
        }
    }

    static synchronized void initAdMob(Context context) {
        if (admobInitializing) {
            return;
        }
        admobInitializing = true;
        try {
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // Cleared on completion, so a later call to initAdMob starts initialization
                    // again.
                    admobInitializing = false;
                    if (AdLog.isEnabled()) {
                        try {
                            AdLog.debug("AdMobSDK: " + MobileAds.getVersionString());
                        }
                        catch (Throwable ignore) { }
                    }
                }
            });
        }
        catch (Throwable e) {
            // A thrown exception clears the flag so the next call can try again.
            admobInitializing = false;
        }
    }

    static synchronized void initUnityAds(Context context) {
        if (unityInitializing) {
            return;
        }

        // Without a valid game ID from config, the method returns without doing anything.
        if (!AdConfigLoader.isValidAdId(AdConfig.unityGameId)) {
            return;
        }

        // Nothing happens on an unsupported device or when the SDK is already initialized.
        if (!UnityAds.isSupported() || UnityAds.isInitialized()) {
            return;
        }

        unityInitializing = true;
        try {
            UnityAds.setDebugMode(false);
            // Passes the configured game ID with test mode off and per-placement loading on.
            UnityAds.initialize(context, AdConfig.unityGameId, false, true, new IUnityAdsInitializationListener() {
                @Override public void onInitializationComplete() {
                    unityInitializing = false;
                    if (AdLog.isEnabled()) {
                        AdLog.debug("UnityAds SDK has been initialized.");
                    }
                }
                @Override public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
                    // Failure also clears the flag so a later call can try again.
                    unityInitializing = false;
                }
            });
        }
        catch (Throwable e) {
            unityInitializing = false;
        }
    }

    public static boolean isUnityInitializing() {
        return unityInitializing;
    }
}
