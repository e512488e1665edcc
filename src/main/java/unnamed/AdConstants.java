/*
 * Gathers as string constants the keys under which ad unit ids, flags, limits and links are
 * stored. Each value equals its constant's name, and each key pairs with an AdConfig field of the
 * matching name, for example AP_ADMOB_SMARTBANNER_ID with admobSmartBannerId.
 */
package unnamed;

/** Keys of the ad settings read by AdConfigLoader.loadApAdIds. */
public class AdConstants {

    /**
     * Holds the keys of every network and of the general settings, not only AdMob's.
     */
    public static class Admob {
        public static final String AP_FB_RECT_BANNER_ID = "AP_FB_RECT_BANNER_ID";
        public static final String AP_FB_BANNER_ID = "AP_FB_BANNER_ID";
        public static final String AP_FB_INTERSTITIAL_ID = "AP_FB_INTERSTITIAL_ID";
        public static final String AP_FB_NATIVE_AD_ID = "AP_FB_NATIVE_AD_ID";
        public static final String AP_FB_NATIVE_BANNER_ID = "AP_FB_NATIVE_BANNER_ID";
        public static final String AP_FB_REWARDED_ID = "AP_FB_REWARDED_ID";
        /**
         * Pairs with fbAdLoading, a boolean flag.
         */
        public static final String AP_FB_AD_LOADING = "AP_FB_AD_LOADING";
        public static final String AP_FB_MEDIATION = "AP_FB_MEDIATION";
        public static final String AP_ADMOB_REQUEST_CONSENT = "AP_ADMOB_REQUEST_CONSENT";
        public static final String AP_ADMOB_PUBLISHER_ID = "AP_ADMOB_PUBLISHER_ID";
        public static final String AP_ADMOB_APP_ID = "AP_ADMOB_APP_ID";
        public static final String AP_ADMOB_INTERSTITIAL_ID = "AP_ADMOB_INTERSTITIAL_ID";
        public static final String AP_ADMOB_NATIVE_ID = "AP_ADMOB_NATIVE_ID";
        public static final String AP_ADMOB_NATIVE_BANNER_ID = "AP_ADMOB_NATIVE_BANNER_ID";
        public static final String AP_ADMOB_SMARTBANNER_ID = "AP_ADMOB_SMARTBANNER_ID";
        public static final String AP_ADMOB_REWARDED_ID = "AP_ADMOB_REWARDED_ID";
        public static final String AP_ADMOB_APP_OPEN_ID = "AP_ADMOB_APP_OPEN_ID";
        public static final String AP_ADMOB_LIMIT = "AP_ADMOB_LIMIT";
        /**
         * Pairs with admobIdleTime, a time in ms since the epoch that ADM waits until while
         * admobLimit is on.
         */
        public static final String AP_ADMOB_IDLE_TIME = "AP_ADMOB_IDLE_TIME";
        /**
         * Pairs with admobImpressions, the daily impressions per unit; 0 or less turns the cap
         * off.
         */
        public static final String AP_ADMOB_IMPRESSIONS = "AP_ADMOB_IMPRESSIONS";
        public static final String AP_PUB_INTERSTITIAL_ID = "AP_PUB_INTERSTITIAL_ID";
        public static final String AP_PUB_SMARTBANNER_ID = "AP_PUB_SMARTBANNER_ID";
        public static final String AP_PUB_BANNER_ID = "AP_PUB_BANNER_ID";
        public static final String AP_PUB_NATIVE_ID = "AP_PUB_NATIVE_ID";
        public static final String AP_PUB_REWARDED_ID = "AP_PUB_REWARDED_ID";
        public static final String AP_UNITY_GAME_ID = "AP_UNITY_GAME_ID";
        public static final String AP_UNITY_BANNER_ID = "AP_UNITY_BANNER_ID";
        public static final String AP_UNITY_VIDEO_ID = "AP_UNITY_VIDEO_ID";
        public static final String AP_UNITY_REWARDED_ID = "AP_UNITY_REWARDED_ID";
        /**
         * Pairs with AdConfig.nativeMode, whose labels are "normal", "unified" or "off";
         * AP_NATIVE_DFP_MODE pairs with nativeDfpMode.
         */
        public static final String AP_NATIVE_ADM_MODE = "AP_NATIVE_ADM_MODE";
        public static final String AP_NATIVE_DFP_MODE = "AP_NATIVE_DFP_MODE";
        /**
         * Pairs with firstAdCache, which lets the screens' house banners load.
         */
        public static final String AP_FIRST_AD_CACHE = "AP_FIRST_AD_CACHE";
        public static final String AP_INTERSTITIAL_RATE = "AP_INTERSTITIAL_RATE";
        public static final String AP_INTERSTITIAL_LEVEL = "AP_INTERSTITIAL_LEVEL";
        /**
         * Pairs with interstitialMaxClick, the daily clicks per unit; 0 or less turns the cap off.
         */
        public static final String AP_INTERSTITIAL_MAX_CLICK = "AP_INTERSTITIAL_MAX_CLICK";
        public static final String AP_MAX_REWARDED = "AP_MAX_REWARDED";
        public static final String AP_PUBLISHER_NAME = "AP_PUBLISHER_NAME";
        public static final String AP_PRIVACY_URL = "AP_PRIVACY_URL";
        public static final String AP_STORE_URL = "AP_STORE_URL";
        public static final String AP_FEEDBACK = "AP_FEEDBACK";
        public static final String AP_APP_TIMEOUT = "AP_APP_TIMEOUT";
        public static final String AP_AD_TIMEOUT = "AP_AD_TIMEOUT";
        public static final String AP_AD_RELEASE = "AP_AD_RELEASE";
        public static final String AP_AD_OPTIMIZE_BANNER = "AP_AD_OPTIMIZE_BANNER";
        public static final String AP_AD_ADAPTIVE_BANNER = "AP_AD_ADAPTIVE_BANNER";
        /**
         * Pairs with adLog, which AdLog.isEnabled returns. The ad-layer-only AdConfig fields, such
         * as interstitialDelay, have no key here.
         */
        public static final String AP_AD_LOG = "AP_AD_LOG";
    }
}
