/*
 * Forwards the resume, pause and destroy of a container's ad to each network helper that handles
 * that step. It also destroys a list of native ad objects according to their type.
 */
package unnamed;

import android.view.ViewGroup;

import com.facebook.ads.NativeAdBase;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

/** Hands the lifecycle of a container's ad on to the helper of each network. */
public class AdViewUtils {

    public static void resumeAd(ViewGroup container) {
        // Only the AdMob helper takes part in resume.
        AdMobHelper.resumeAd(container);
    }

    public static void pauseAd(ViewGroup container) {
        // Pause reaches AdMob and house native ads; destroy below reaches four helpers.
        AdMobHelper.pauseAd(container);
        MadBannerHelper.pauseNativeAd(container);
    }

    public static void destroyAd(ViewGroup container) {
        AdMobHelper.destroyAd(container);
        FacebookBannerHelper.destroyBanner(container);
        UnityBannerLoader.destroyBanner(container);
        MadBannerHelper.destroyNativeAd(container);
    }

    /** Destroys the native ad objects of the list and empties it. */
    public static void destroyAds(List<Object> ads) {
        // A null list is ignored.
        if (ads == null) return;
        for (Object ad : ads) {
            // Each ad is destroyed in its own try, so one failing destroy does not stop the rest;
            // objects of any other type are passed over.
            try {
                if (ad instanceof NativeAdBase) {
                    ((NativeAdBase) ad).destroy();
                } else if (ad instanceof UnifiedNativeAd) {
                    ((UnifiedNativeAd) ad).destroy();
                } else if (ad instanceof NativeAppInstallAd) {
                    ((NativeAppInstallAd) ad).destroy();
                }
            } catch (Throwable ignored) {
            }
        }
        // Cleared after the loop, which drops every entry, including those of types that were not
        // destroyed.
        ads.clear();
    }
}
