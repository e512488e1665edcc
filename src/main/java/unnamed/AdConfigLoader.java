/*
 * Fills the static fields of AdConfig from three sources: PreferenceStore entries read through a
 * Context, a RemoteConfig object, and PreferenceResolver entries keyed by AdConstants.Admob
 * constants. Every read passes the field's current value as its fallback, so a source without a
 * key leaves that field as it was. Calling the loaders in turn stacks the sources, and whichever
 * runs last wins for any key that more than one of them supplies. isValidAdId screens single id
 * strings, and isAdmLimited reads two of the loaded AdMob fields together with TimeUtils to decide
 * whether ADM is held back.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * Holds no state of its own; every method is static and either returns a computed boolean or
 * writes into AdConfig.
 */
public class AdConfigLoader {

    /**
     * Returns false for null or empty input, and for any id containing one of three marker
     * substrings. For example, "abc_ID_1" gives false, but "abc_id_1" passes because contains is
     * case-sensitive.
     */
    public static boolean isValidAdId(String adId) {
        // TextUtils.isEmpty is checked first and treats null as empty, so the contains calls are
        // never reached with a null adId.
        return !TextUtils.isEmpty(adId) && !adId.contains("_unused_") &&
                !adId.contains("_ID_") && !adId.contains("_URL_");
    }

    // True for ADM while the AdMob limit is on and its idle time has not passed
    public static boolean isAdmLimited(AdNetwork network) {
        // Any network other than ADM gets false without reading the config, and a null network
        // also gives false because the comparison is by enum identity. TimeUtils.isTimeElapsed
        // runs only when the network is ADM and admobLimit is on.
        return network == AdNetwork.ADM && AdConfig.admobLimit && !TimeUtils.isTimeElapsed(AdConfig.admobIdleTime);
    }

    /**
     * Reads each field from PreferenceStore under a literal key, using the field's present value
     * as the fallback. Calling this before the other loaders lets their values replace the stored
     * ones, and calling it after lets stored values replace theirs.
     */
    public static void loadAdIds(Context context) {
        // Audience Network ids and flags. The same key strings are read by loadRemoteAdIds, so a
        // value stored here and one supplied remotely compete for the same field.
        AdConfig.fbRectBannerId = PreferenceStore.get(context, "FB_RECT_BANNER_ID", AdConfig.fbRectBannerId);
        AdConfig.fbBannerId = PreferenceStore.get(context, "FB_BANNER_ID", AdConfig.fbBannerId);
        AdConfig.fbInterstitialId = PreferenceStore.get(context, "FB_INTERSTITIAL_ID", AdConfig.fbInterstitialId);
        AdConfig.fbNativeAdId = PreferenceStore.get(context, "FB_NATIVE_AD_ID", AdConfig.fbNativeAdId);
        AdConfig.fbNativeBannerId = PreferenceStore.get(context, "FB_NATIVE_BANNER_ID", AdConfig.fbNativeBannerId);
        AdConfig.fbRewardedId = PreferenceStore.get(context, "FB_REWARDED_ID", AdConfig.fbRewardedId);
        AdConfig.fbAdLoading = PreferenceStore.get(context, "FB_AD_LOADING", AdConfig.fbAdLoading);
        AdConfig.fbMediation = PreferenceStore.get(context, "FB_MEDIATION", AdConfig.fbMediation);

        // AdMob block. Besides unit ids it carries the consent flag, the publisher and app ids,
        // and the limit fields that isAdmLimited reads.
        AdConfig.admobRequestConsent = PreferenceStore.get(context, "ADMOB_REQUEST_CONSENT", AdConfig.admobRequestConsent);
        AdConfig.admobPublisherId = PreferenceStore.get(context, "ADMOB_PUBLISHER_ID", AdConfig.admobPublisherId);
        AdConfig.admobAppId = PreferenceStore.get(context, "ADMOB_APP_ID", AdConfig.admobAppId);
        AdConfig.admobInterstitialId = PreferenceStore.get(context, "ADMOB_INTERSTITIAL_ID", AdConfig.admobInterstitialId);
        AdConfig.admobNativeId = PreferenceStore.get(context, "ADMOB_NATIVE_ID", AdConfig.admobNativeId);
        AdConfig.admobNativeBannerId = PreferenceStore.get(context, "ADMOB_NATIVE_BANNER_ID", AdConfig.admobNativeBannerId);
        AdConfig.admobSmartBannerId = PreferenceStore.get(context, "ADMOB_SMARTBANNER_ID", AdConfig.admobSmartBannerId);
        AdConfig.admobRewardedId = PreferenceStore.get(context, "ADMOB_REWARDED_ID", AdConfig.admobRewardedId);
        AdConfig.admobAppOpenId = PreferenceStore.get(context, "ADMOB_APP_OPEN_ID", AdConfig.admobAppOpenId);
        // admobLimit and admobIdleTime together feed isAdmLimited, so changing either key changes
        // whether ADM is reported as limited.
        AdConfig.admobLimit = PreferenceStore.get(context, "ADMOB_LIMIT", AdConfig.admobLimit);
        AdConfig.admobIdleTime = PreferenceStore.get(context, "ADMOB_IDLE_TIME", AdConfig.admobIdleTime);
        // admobImpressions is loaded next to the limit fields, but isAdmLimited does not read it.
        AdConfig.admobImpressions = PreferenceStore.get(context, "ADMOB_IMPRESSIONS", AdConfig.admobImpressions);

        // PUB unit ids, read the same way as the blocks above: the current value is kept when the
        // key is absent.
        AdConfig.pubInterstitialId = PreferenceStore.get(context, "PUB_INTERSTITIAL_ID", AdConfig.pubInterstitialId);
        AdConfig.pubSmartBannerId = PreferenceStore.get(context, "PUB_SMARTBANNER_ID", AdConfig.pubSmartBannerId);
        AdConfig.pubBannerId = PreferenceStore.get(context, "PUB_BANNER_ID", AdConfig.pubBannerId);
        AdConfig.pubNativeId = PreferenceStore.get(context, "PUB_NATIVE_ID", AdConfig.pubNativeId);
        AdConfig.pubRewardedId = PreferenceStore.get(context, "PUB_REWARDED_ID", AdConfig.pubRewardedId);

        // Unity ids. The game id is read together with the placement ids for banner, video and
        // rewarded.
        AdConfig.unityGameId = PreferenceStore.get(context, "UNITY_GAME_ID", AdConfig.unityGameId);
        AdConfig.unityBannerId = PreferenceStore.get(context, "UNITY_BANNER_ID", AdConfig.unityBannerId);
        AdConfig.unityVideoId = PreferenceStore.get(context, "UNITY_VIDEO_ID", AdConfig.unityVideoId);
        AdConfig.unityRewardedId = PreferenceStore.get(context, "UNITY_REWARDED_ID", AdConfig.unityRewardedId);

        // These keys are "NATIVE_MODE" and "NATIVE_DFP_MODE" here and in loadRemoteAdIds, while
        // loadApAdIds fills nativeMode from AP_NATIVE_ADM_MODE.
        AdConfig.nativeMode = PreferenceStore.get(context, "NATIVE_MODE", AdConfig.nativeMode);
        AdConfig.nativeDfpMode = PreferenceStore.get(context, "NATIVE_DFP_MODE", AdConfig.nativeDfpMode);

        // Frequency settings that decide how often interstitial and rewarded ads are allowed,
        // loaded as plain values with no range check in this method.
        AdConfig.firstAdCache = PreferenceStore.get(context, "FIRST_AD_CACHE", AdConfig.firstAdCache);
        AdConfig.interstitialRate = PreferenceStore.get(context, "INTERSTITIAL_RATE", AdConfig.interstitialRate);
        AdConfig.interstitialLevel = PreferenceStore.get(context, "INTERSTITIAL_LEVEL", AdConfig.interstitialLevel);
        AdConfig.interstitialMaxClick = PreferenceStore.get(context, "INTERSTITIAL_MAX_CLICK", AdConfig.interstitialMaxClick);
        AdConfig.maxRewarded = PreferenceStore.get(context, "MAX_REWARDED", AdConfig.maxRewarded);

        // Publisher name and links are copied into AdConfig as they are. isValidAdId is not
        // applied to them or to any other field here.
        AdConfig.publisherName = PreferenceStore.get(context, "PUBLISHER_NAME", AdConfig.publisherName);
        AdConfig.privacyUrl = PreferenceStore.get(context, "PRIVACY_URL", AdConfig.privacyUrl);
        AdConfig.storeUrl = PreferenceStore.get(context, "STORE_URL", AdConfig.storeUrl);
        AdConfig.feedback = PreferenceStore.get(context, "FEEDBACK", AdConfig.feedback);

        // Timing and behaviour switches. Nothing in this method checks that the timeout values are
        // positive.
        AdConfig.appTimeout = PreferenceStore.get(context, "APP_TIMEOUT", AdConfig.appTimeout);
        AdConfig.adTimeout = PreferenceStore.get(context, "AD_TIMEOUT", AdConfig.adTimeout);
        AdConfig.adRelease = PreferenceStore.get(context, "AD_RELEASE", AdConfig.adRelease);
        AdConfig.adOptimizeBanner = PreferenceStore.get(context, "AD_OPTIMIZE_BANNER", AdConfig.adOptimizeBanner);
        AdConfig.adAdaptiveBanner = PreferenceStore.get(context, "AD_ADAPTIVE_BANNER", AdConfig.adAdaptiveBanner);
        AdConfig.adLog = PreferenceStore.get(context, "AD_LOG", AdConfig.adLog);
        // AD_LIMIT is read only by this loader. loadRemoteAdIds and loadApAdIds leave adLimit
        // untouched, so it keeps either its stored value or AdConfig's initial one.
        AdConfig.adLimit = PreferenceStore.get(context, "AD_LIMIT", AdConfig.adLimit);
    }

    /**
     * Updates the same fields under the same key strings as loadAdIds, except adLimit, by passing
     * each current value to config.get as the fallback. The results stay in AdConfig only, since
     * this method writes nothing back to PreferenceStore.
     */
    public static void loadRemoteAdIds(RemoteConfig config) {
        AdConfig.fbRectBannerId = config.get("FB_RECT_BANNER_ID", AdConfig.fbRectBannerId);
        AdConfig.fbBannerId = config.get("FB_BANNER_ID", AdConfig.fbBannerId);
        AdConfig.fbInterstitialId = config.get("FB_INTERSTITIAL_ID", AdConfig.fbInterstitialId);
        AdConfig.fbNativeAdId = config.get("FB_NATIVE_AD_ID", AdConfig.fbNativeAdId);
        AdConfig.fbNativeBannerId = config.get("FB_NATIVE_BANNER_ID", AdConfig.fbNativeBannerId);
        AdConfig.fbRewardedId = config.get("FB_REWARDED_ID", AdConfig.fbRewardedId);
        AdConfig.fbAdLoading = config.get("FB_AD_LOADING", AdConfig.fbAdLoading);
        // The fbMediation value is copied like any other key; this method does not act on it.
        AdConfig.fbMediation = config.get("FB_MEDIATION", AdConfig.fbMediation);

        AdConfig.admobRequestConsent = config.get("ADMOB_REQUEST_CONSENT", AdConfig.admobRequestConsent);
        AdConfig.admobPublisherId = config.get("ADMOB_PUBLISHER_ID", AdConfig.admobPublisherId);
        AdConfig.admobAppId = config.get("ADMOB_APP_ID", AdConfig.admobAppId);
        AdConfig.admobInterstitialId = config.get("ADMOB_INTERSTITIAL_ID", AdConfig.admobInterstitialId);
        AdConfig.admobNativeId = config.get("ADMOB_NATIVE_ID", AdConfig.admobNativeId);
        AdConfig.admobNativeBannerId = config.get("ADMOB_NATIVE_BANNER_ID", AdConfig.admobNativeBannerId);
        AdConfig.admobSmartBannerId = config.get("ADMOB_SMARTBANNER_ID", AdConfig.admobSmartBannerId);
        AdConfig.admobRewardedId = config.get("ADMOB_REWARDED_ID", AdConfig.admobRewardedId);
        AdConfig.admobAppOpenId = config.get("ADMOB_APP_OPEN_ID", AdConfig.admobAppOpenId);
        // Replacing admobLimit or admobIdleTime here changes what isAdmLimited returns on its next
        // call, because that method reads these fields directly.
        AdConfig.admobLimit = config.get("ADMOB_LIMIT", AdConfig.admobLimit);
        AdConfig.admobIdleTime = config.get("ADMOB_IDLE_TIME", AdConfig.admobIdleTime);
        AdConfig.admobImpressions = config.get("ADMOB_IMPRESSIONS", AdConfig.admobImpressions);

        AdConfig.pubInterstitialId = config.get("PUB_INTERSTITIAL_ID", AdConfig.pubInterstitialId);
        AdConfig.pubSmartBannerId = config.get("PUB_SMARTBANNER_ID", AdConfig.pubSmartBannerId);
        AdConfig.pubBannerId = config.get("PUB_BANNER_ID", AdConfig.pubBannerId);
        AdConfig.pubNativeId = config.get("PUB_NATIVE_ID", AdConfig.pubNativeId);
        AdConfig.pubRewardedId = config.get("PUB_REWARDED_ID", AdConfig.pubRewardedId);

        // Unity fields come from the same key names as in loadAdIds, so one remote key overrides
        // one stored key.
        AdConfig.unityGameId = config.get("UNITY_GAME_ID", AdConfig.unityGameId);
        AdConfig.unityBannerId = config.get("UNITY_BANNER_ID", AdConfig.unityBannerId);
        AdConfig.unityVideoId = config.get("UNITY_VIDEO_ID", AdConfig.unityVideoId);
        AdConfig.unityRewardedId = config.get("UNITY_REWARDED_ID", AdConfig.unityRewardedId);

        AdConfig.nativeMode = config.get("NATIVE_MODE", AdConfig.nativeMode);
        AdConfig.nativeDfpMode = config.get("NATIVE_DFP_MODE", AdConfig.nativeDfpMode);

        AdConfig.firstAdCache = config.get("FIRST_AD_CACHE", AdConfig.firstAdCache);
        AdConfig.interstitialRate = config.get("INTERSTITIAL_RATE", AdConfig.interstitialRate);
        AdConfig.interstitialLevel = config.get("INTERSTITIAL_LEVEL", AdConfig.interstitialLevel);
        AdConfig.interstitialMaxClick = config.get("INTERSTITIAL_MAX_CLICK", AdConfig.interstitialMaxClick);
        // maxRewarded shares its key string with loadAdIds, so the last loader to run decides its
        // value.
        AdConfig.maxRewarded = config.get("MAX_REWARDED", AdConfig.maxRewarded);

        AdConfig.publisherName = config.get("PUBLISHER_NAME", AdConfig.publisherName);
        AdConfig.privacyUrl = config.get("PRIVACY_URL", AdConfig.privacyUrl);
        AdConfig.storeUrl = config.get("STORE_URL", AdConfig.storeUrl);
        AdConfig.feedback = config.get("FEEDBACK", AdConfig.feedback);

        AdConfig.appTimeout = config.get("APP_TIMEOUT", AdConfig.appTimeout);
        AdConfig.adTimeout = config.get("AD_TIMEOUT", AdConfig.adTimeout);
        AdConfig.adRelease = config.get("AD_RELEASE", AdConfig.adRelease);
        AdConfig.adOptimizeBanner = config.get("AD_OPTIMIZE_BANNER", AdConfig.adOptimizeBanner);
        AdConfig.adAdaptiveBanner = config.get("AD_ADAPTIVE_BANNER", AdConfig.adAdaptiveBanner);
        // The remote set ends with adLog and has no AD_LIMIT entry, so adLimit keeps whatever
        // value it had before this call.
        AdConfig.adLog = config.get("AD_LOG", AdConfig.adLog);
    }

    /**
     * Load ADS ids from AP
     */
    public static void loadApAdIds(Context context) {
        // Keys come from constants on AdConstants.Admob rather than from string literals, and the
        // Audience Network, PUB and Unity keys all live in that same nested type. The fields are
        // the same as in loadRemoteAdIds, and each read again falls back to the current value.
        AdConfig.fbRectBannerId = PreferenceResolver.get(context, AdConstants.Admob.AP_FB_RECT_BANNER_ID, AdConfig.fbRectBannerId);
        AdConfig.fbBannerId = PreferenceResolver.get(context, AdConstants.Admob.AP_FB_BANNER_ID, AdConfig.fbBannerId);
        AdConfig.fbInterstitialId = PreferenceResolver.get(context, AdConstants.Admob.AP_FB_INTERSTITIAL_ID, AdConfig.fbInterstitialId);
        AdConfig.fbNativeAdId = PreferenceResolver.get(context, AdConstants.Admob.AP_FB_NATIVE_AD_ID, AdConfig.fbNativeAdId);
        AdConfig.fbNativeBannerId = PreferenceResolver.get(context, AdConstants.Admob.AP_FB_NATIVE_BANNER_ID, AdConfig.fbNativeBannerId);
        AdConfig.fbRewardedId = PreferenceResolver.get(context, AdConstants.Admob.AP_FB_REWARDED_ID, AdConfig.fbRewardedId);
        AdConfig.fbAdLoading = PreferenceResolver.get(context, AdConstants.Admob.AP_FB_AD_LOADING, AdConfig.fbAdLoading);
        AdConfig.fbMediation = PreferenceResolver.get(context, AdConstants.Admob.AP_FB_MEDIATION, AdConfig.fbMediation);

        // AdMob block read through PreferenceResolver, with one constant for each field written by
        // the other loaders.
        AdConfig.admobRequestConsent = PreferenceResolver.get(context, AdConstants.Admob.AP_ADMOB_REQUEST_CONSENT, AdConfig.admobRequestConsent);
        AdConfig.admobPublisherId = PreferenceResolver.get(context, AdConstants.Admob.AP_ADMOB_PUBLISHER_ID, AdConfig.admobPublisherId);
        AdConfig.admobAppId = PreferenceResolver.get(context, AdConstants.Admob.AP_ADMOB_APP_ID, AdConfig.admobAppId);
        AdConfig.admobInterstitialId = PreferenceResolver.get(context, AdConstants.Admob.AP_ADMOB_INTERSTITIAL_ID, AdConfig.admobInterstitialId);
        AdConfig.admobNativeId = PreferenceResolver.get(context, AdConstants.Admob.AP_ADMOB_NATIVE_ID, AdConfig.admobNativeId);
        AdConfig.admobNativeBannerId = PreferenceResolver.get(context, AdConstants.Admob.AP_ADMOB_NATIVE_BANNER_ID, AdConfig.admobNativeBannerId);
        AdConfig.admobSmartBannerId = PreferenceResolver.get(context, AdConstants.Admob.AP_ADMOB_SMARTBANNER_ID, AdConfig.admobSmartBannerId);
        AdConfig.admobRewardedId = PreferenceResolver.get(context, AdConstants.Admob.AP_ADMOB_REWARDED_ID, AdConfig.admobRewardedId);
        AdConfig.admobAppOpenId = PreferenceResolver.get(context, AdConstants.Admob.AP_ADMOB_APP_OPEN_ID, AdConfig.admobAppOpenId);
        // Like the other loaders, this pair drives isAdmLimited. A value resolved here replaces
        // the one from any loader that ran earlier.
        AdConfig.admobLimit = PreferenceResolver.get(context, AdConstants.Admob.AP_ADMOB_LIMIT, AdConfig.admobLimit);
        AdConfig.admobIdleTime = PreferenceResolver.get(context, AdConstants.Admob.AP_ADMOB_IDLE_TIME, AdConfig.admobIdleTime);
        AdConfig.admobImpressions = PreferenceResolver.get(context, AdConstants.Admob.AP_ADMOB_IMPRESSIONS, AdConfig.admobImpressions);

        // PUB and Unity ids below follow the same pattern, one AP_ constant per field.
        AdConfig.pubInterstitialId = PreferenceResolver.get(context, AdConstants.Admob.AP_PUB_INTERSTITIAL_ID, AdConfig.pubInterstitialId);
        AdConfig.pubSmartBannerId = PreferenceResolver.get(context, AdConstants.Admob.AP_PUB_SMARTBANNER_ID, AdConfig.pubSmartBannerId);
        AdConfig.pubBannerId = PreferenceResolver.get(context, AdConstants.Admob.AP_PUB_BANNER_ID, AdConfig.pubBannerId);
        AdConfig.pubNativeId = PreferenceResolver.get(context, AdConstants.Admob.AP_PUB_NATIVE_ID, AdConfig.pubNativeId);
        AdConfig.pubRewardedId = PreferenceResolver.get(context, AdConstants.Admob.AP_PUB_REWARDED_ID, AdConfig.pubRewardedId);

        AdConfig.unityGameId = PreferenceResolver.get(context, AdConstants.Admob.AP_UNITY_GAME_ID, AdConfig.unityGameId);
        AdConfig.unityBannerId = PreferenceResolver.get(context, AdConstants.Admob.AP_UNITY_BANNER_ID, AdConfig.unityBannerId);
        AdConfig.unityVideoId = PreferenceResolver.get(context, AdConstants.Admob.AP_UNITY_VIDEO_ID, AdConfig.unityVideoId);
        AdConfig.unityRewardedId = PreferenceResolver.get(context, AdConstants.Admob.AP_UNITY_REWARDED_ID, AdConfig.unityRewardedId);

        // nativeMode is read from AP_NATIVE_ADM_MODE. Renaming either this constant or the field's
        // key in the other loaders changes which value wins.
        AdConfig.nativeMode = PreferenceResolver.get(context, AdConstants.Admob.AP_NATIVE_ADM_MODE, AdConfig.nativeMode);
        AdConfig.nativeDfpMode = PreferenceResolver.get(context, AdConstants.Admob.AP_NATIVE_DFP_MODE, AdConfig.nativeDfpMode);

        // Interstitial and rewarded frequency settings, matching the fields set from
        // "FIRST_AD_CACHE" through "MAX_REWARDED" in the other loaders.
        AdConfig.firstAdCache = PreferenceResolver.get(context, AdConstants.Admob.AP_FIRST_AD_CACHE, AdConfig.firstAdCache);
        AdConfig.interstitialRate = PreferenceResolver.get(context, AdConstants.Admob.AP_INTERSTITIAL_RATE, AdConfig.interstitialRate);
        AdConfig.interstitialLevel = PreferenceResolver.get(context, AdConstants.Admob.AP_INTERSTITIAL_LEVEL, AdConfig.interstitialLevel);
        AdConfig.interstitialMaxClick = PreferenceResolver.get(context, AdConstants.Admob.AP_INTERSTITIAL_MAX_CLICK, AdConfig.interstitialMaxClick);
        AdConfig.maxRewarded = PreferenceResolver.get(context, AdConstants.Admob.AP_MAX_REWARDED, AdConfig.maxRewarded);

        AdConfig.publisherName = PreferenceResolver.get(context, AdConstants.Admob.AP_PUBLISHER_NAME, AdConfig.publisherName);
        AdConfig.privacyUrl = PreferenceResolver.get(context, AdConstants.Admob.AP_PRIVACY_URL, AdConfig.privacyUrl);
        AdConfig.storeUrl = PreferenceResolver.get(context, AdConstants.Admob.AP_STORE_URL, AdConfig.storeUrl);
        AdConfig.feedback = PreferenceResolver.get(context, AdConstants.Admob.AP_FEEDBACK, AdConfig.feedback);

        // The last group ends at adLog, so, as in loadRemoteAdIds, adLimit is not read from this
        // source.
        AdConfig.appTimeout = PreferenceResolver.get(context, AdConstants.Admob.AP_APP_TIMEOUT, AdConfig.appTimeout);
        AdConfig.adTimeout = PreferenceResolver.get(context, AdConstants.Admob.AP_AD_TIMEOUT, AdConfig.adTimeout);
        AdConfig.adRelease = PreferenceResolver.get(context, AdConstants.Admob.AP_AD_RELEASE, AdConfig.adRelease);
        AdConfig.adOptimizeBanner = PreferenceResolver.get(context, AdConstants.Admob.AP_AD_OPTIMIZE_BANNER, AdConfig.adOptimizeBanner);
        AdConfig.adAdaptiveBanner = PreferenceResolver.get(context, AdConstants.Admob.AP_AD_ADAPTIVE_BANNER, AdConfig.adAdaptiveBanner);
        AdConfig.adLog = PreferenceResolver.get(context, AdConstants.Admob.AP_AD_LOG, AdConfig.adLog);
    }

}
