package unnamed;

/**
 * Ad settings, read by the ad layer. AdConfigLoader overwrites the ids and flags it holds keys
 * for; until then the ids are placeholders that AdConfigLoader.isValidAdId rejects.
 */
public class AdConfig {

    public static final String DEVELOPER_PAGE_URL = "market://search?q=pub:examplepublisher";

    // Set by AdConfigLoader
    public static String fbRectBannerId = "fb_rect_banner_unused_";
    public static String fbBannerId = "fb_banner_unused_";
    public static String fbInterstitialId = "fb_interstitial_unused_";
    public static String fbNativeAdId = "fb_native_unused_";
    public static String fbNativeBannerId = "fb_native_banner_unused_";
    public static String fbRewardedId = "fb_rewarded_unused_";
    public static boolean fbAdLoading = false;
    public static boolean fbMediation = false;

    public static boolean admobRequestConsent = false;
    public static String admobPublisherId = "pub_ID_";
    public static String admobAppId = "admob_app_unused_";
    public static String admobInterstitialId = "admob_interstitial_unused_";
    public static String admobNativeId = "admob_native_unused_";
    public static String admobNativeBannerId = "admob_native_banner_unused_";
    public static String admobSmartBannerId = "admob_banner_unused_";
    public static String admobRewardedId = "admob_rewarded_unused_";
    public static String admobAppOpenId = "admob_app_open_unused_";
    /** With admobLimit on, ADM waits by idleSchedule until admobIdleTime (ms since the epoch). */
    public static boolean admobLimit = false;
    public static long admobIdleTime = 0L;
    /** Daily impressions per unit while admobLimit holds; 0 or less turns the cap off. */
    public static int admobImpressions = 20;

    public static String pubInterstitialId = "pub_interstitial_unused_";
    public static String pubSmartBannerId = "pub_smart_banner_unused_";
    public static String pubBannerId = "pub_banner_unused_";
    public static String pubNativeId = "pub_native_unused_";
    public static String pubRewardedId = "pub_rewarded_unused_";

    public static String unityGameId = "unity_game_unused_";
    public static String unityBannerId = "unity_banner_unused_";
    public static String unityVideoId = "unity_video_unused_";
    public static String unityRewardedId = "unity_rewarded_unused_";

    /** One of NativeAdMode's labels: "normal", "unified" or "off". */
    public static String nativeMode = "normal";
    public static String nativeDfpMode = "normal";

    /** Lets the screens' house banners load (MadBannerHelper's test mode). */
    public static boolean firstAdCache = true;
    public static int interstitialRate = 0;
    public static int interstitialLevel = 0;
    /** Daily clicks per unit; 0 or less turns the cap off. */
    public static int interstitialMaxClick = 2;
    public static int maxRewarded = 0;

    public static String publisherName = "";
    public static String privacyUrl = "privacy_URL_";
    public static String storeUrl = "store_URL_";
    public static String feedback = "feedback_URL_";

    public static int appTimeout = 0;
    public static int adTimeout = 0;
    public static boolean adRelease = false;
    public static boolean adOptimizeBanner = false;
    public static boolean adAdaptiveBanner = false;
    public static boolean adLog = false;
    public static boolean adLimit = false;

    // Read by the ad layer only
    /** Loading dialog before an interstitial, in ms; 0 or less shows none. */
    public static int loadingDialogDuration = 1000;
    /** Least time in ms between two interstitials. */
    public static long interstitialDelay = 30000;
    /** isAdReady's chance: a random number below sampleRange that is a multiple of sampleDivisor. */
    public static int sampleRange = 200;
    public static int sampleDivisor = 4;
    /** Waits between ADM retries while admobLimit holds, e.g. "10s30s" (unit s, m, h or d). */
    public static String idleSchedule = "10s30s60s";
    public static boolean clickTrackingEnabled = false;
    public static boolean nonPersonalizedAds = false;
    public static boolean madPreload = true;
    public static boolean adsEnabled = true;
    public static boolean fallbackFeedEnabled = true;

    public static boolean isNonPersonalizedAds() {
        return nonPersonalizedAds;
    }
}
