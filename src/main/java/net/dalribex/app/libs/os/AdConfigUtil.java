package net.dalribex.app.libs.os;

import android.content.Context;
import android.text.TextUtils;

import net.dalribex.app.libs.util.PackageUtil;

public class AdConfigUtil {

    private static String keywordBacklistKey;

    static {
        // XOR-decodes the preference key with a repeating 7-value table
        char[] value = "".toCharArray();
        int length = value.length;
        int i = 0;
        while (i < length) {
            value[i] = (char) (((i % 7) != 0 ? (i % 7) != 1 ? (i % 7) != 2 ? (i % 7) != 3 ? (i % 7) != 4 ? (i % 7) != 5 ? 6 : 4 : 71 : 107 : 29 : 28 : 87) ^ value[i]);
            i++;
        }
        keywordBacklistKey = new String(value).intern();
    }

    public static void updateAppSuppended(Context context, String isAdSuppended) {
        if (!TextUtils.isEmpty(isAdSuppended)) {
            boolean previousSuppended = isAppSuppended(context);
            boolean currentSupponend = Boolean.parseBoolean(isAdSuppended);
            if (previousSuppended != currentSupponend) {
                SdkPreferenceCompat.putAppSuppended(context, currentSupponend);
            }
        }
    }

    public static boolean isAppSuppended(Context context) {
        return SdkPreferenceCompat.isAppSuppended(context);
    }

    public static void updateAdRelease(Context context, String isAdRelease) {
        if (!TextUtils.isEmpty(isAdRelease)) {
            boolean previousAdReleased = isAdRelease(context);
            boolean currentAdReleased = Boolean.parseBoolean(isAdRelease);
            if (previousAdReleased != currentAdReleased) {
                SdkPreferenceCompat.putAdRelease(context, currentAdReleased);
            }
        }
    }

    public static boolean isAdRelease(Context context) {
        return SdkPreferenceCompat.isAdRelease(context);
    }

    public static void updateNativeAdvanceOn(Context context, String isNativeAdvanceOn) {
        if (!TextUtils.isEmpty(isNativeAdvanceOn)) {
            boolean previousAdvance = isNativeAdvanceOn(context);
            boolean currentAdvance = Boolean.parseBoolean(isNativeAdvanceOn);
            if (previousAdvance != currentAdvance) {
                SdkPreferenceCompat.setNativeAdAdvance(context, currentAdvance);
            }
        }
    }

    public static boolean isNativeAdvanceOn(Context context) {
        return SdkPreferenceCompat.isNativeAdAdvance(context);
    }

    public static void updateDisplayAdVideoFacebook(Context context, String isFacebookVideo) {
        if (!TextUtils.isEmpty(isFacebookVideo)) {
            boolean previousFacebookVideo = isDisplayAdVideoFacebook(context);
            boolean currentFacebookVideo = Boolean.parseBoolean(isFacebookVideo);
            if (previousFacebookVideo != currentFacebookVideo) {
                SdkPreferenceCompat.putDisplayAdVideoFacebook(context, currentFacebookVideo);
            }
        }
    }

    public static boolean isDisplayAdVideoFacebook(Context context) {
        return SdkPreferenceCompat.isDisplayAdVideoFacebook(context);
    }

    public static void updateDisplayAdVideoPlaying(Context context, String isDisplayAdVideosPlaying) {
        if (!TextUtils.isEmpty(isDisplayAdVideosPlaying)) {
            boolean previousAdsVideos = isDisplayAdVideoPlaying(context);
            boolean currentAdsVideos = Boolean.parseBoolean(isDisplayAdVideosPlaying);
            if (previousAdsVideos != currentAdsVideos) {
                SdkPreferenceCompat.putDisplayAdVideoPlaying(context, currentAdsVideos);
            }
        }
    }

    public static boolean isDisplayAdVideoPlaying(Context context) {
        return SdkPreferenceCompat.isDisplayAdVideoPlaying(context);
    }

    public static void updateSearchContent(Context context, String isSearchContent) {
        if (!TextUtils.isEmpty(isSearchContent)) {
            boolean previous = isSearchContent(context);
            boolean current = Boolean.parseBoolean(isSearchContent);
            if (previous != current) {
                SdkPreferenceCompat.putSearchContent(context, current);
            }
        }
    }

    public static boolean isSearchContent(Context context) {
        return SdkPreferenceCompat.isSearchContent(context);
    }

    public static void putKeywordBacklist(Context context, String value) {
        SdkPreferenceCompat.putAdId(context, keywordBacklistKey, value);
    }

    public static String getKeywordBacklist(Context context, String defaultValue) {
        return SdkPreferenceCompat.getAdId(context, keywordBacklistKey, defaultValue);
    }

    public static void updateNewAdConfig(Context context, long mobInstallTime, boolean isAdmobEnable, boolean isFbEnable) {
        int controlFlag = SdkPreferenceCompat.controlFlag;
        if (context != null) {
            try {
                long[] infos = PackageUtil.getInstallTime(context, context.getPackageName());
                if (mobInstallTime > 0 && infos[0] >= mobInstallTime) {
                    if (isAppSuppended(context)) { // startapp + appota
                        SdkPreferenceCompat.setStartAppEnable(context, isAdmobEnable);
                        SdkPreferenceCompat.setAppotaEnable(context, isFbEnable);
                        if (controlFlag != 0) {
                            SdkPreferenceCompat.setAdmobEnable(context, isAdmobEnable);
                            SdkPreferenceCompat.setFacebookEnable(context, isFbEnable);
                        }
                    } else { // admob + fb
                        SdkPreferenceCompat.setAdmobEnable(context, isAdmobEnable);
                        SdkPreferenceCompat.setFacebookEnable(context, isFbEnable);
                    }

                    SdkPreferenceCompat.setAdOptimizeMediation(context, isAdmobEnable || isFbEnable);
                    if (controlFlag == 0) return;
                }

                if (isAppSuppended(context)) { // startapp + appota
                    if (!SdkPreferenceCompat.isStartAppEnable(context)) {
                        SdkPreferenceCompat.setStartAppEnable(context, isAdmobEnable);
                    }
                    if (!SdkPreferenceCompat.isAppotaEnable(context)) {
                        SdkPreferenceCompat.setAppotaEnable(context, isFbEnable);
                        if (controlFlag != 0) {
                            if (!SdkPreferenceCompat.isAdmobEnable(context)) {
                                SdkPreferenceCompat.setAdmobEnable(context, isAdmobEnable);
                            }
                            if (!SdkPreferenceCompat.isFacebookEnable(context)) {
                                SdkPreferenceCompat.setFacebookEnable(context, isFbEnable);
                            }
                        }
                    }
                } else { // admob + fb
                    if (!SdkPreferenceCompat.isAdmobEnable(context)) {
                        SdkPreferenceCompat.setAdmobEnable(context, isAdmobEnable);
                    }
                    if (!SdkPreferenceCompat.isFacebookEnable(context)) {
                        SdkPreferenceCompat.setFacebookEnable(context, isFbEnable);
                    }
                }
                SdkPreferenceCompat.setAdOptimizeMediation(context, isAdmobEnable || isFbEnable);
            } catch (Exception ignored) {}
        }
    }
}
