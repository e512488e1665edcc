package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-ad-unit daily impression and click counts, cached in memory and persisted in the
 * "ap_ads_tracking" preferences.
 */
public final class AdTrackingStore {
    private static AdTrackingStore instance;
    private final Map<String, AdTrackInfo> trackInfos;

    private AdTrackingStore() {
        trackInfos = new ConcurrentHashMap<>();
    }

    public static AdTrackingStore getInstance() {
        if (instance == null) {
            instance = new AdTrackingStore();
        }
        return instance;
    }

    /**
     * Increase the number of clicks in memory.
     *
     * @param context  any context
     * @param adUnitId the ad unit id
     * @return the new clicks
     */
    public int incrementClicks(final Context context, final String adUnitId) {
        // Only the in-memory count changes; saveClicks persists it. Returns 1 when the info cannot
        // be loaded, for example with a null context.
        final AdTrackInfo adTrackInfo = getTrackInfo(context, adUnitId);
        if (null != adTrackInfo) {
            try {
                return adTrackInfo.clicks.count = adTrackInfo.getClicks() + 1;
            } catch (Throwable ignored) {
            }
        }
        return 1;
    }

    /**
     * Increase the number of impressions in memory.
     *
     * @param context  any context
     * @param adUnitId the ad unit id
     * @return the new impressions
     */
    public int incrementImpressions(final Context context, final String adUnitId) {
        // Only the in-memory count changes; saveImpressions persists it. Returns 1 when the info
        // cannot be loaded.
        final AdTrackInfo adTrackInfo = getTrackInfo(context, adUnitId);
        if (null != adTrackInfo) {
            try {
                return adTrackInfo.impressions.count = adTrackInfo.getImpressions() + 1;
            } catch (Throwable ignored) {
            }
        }
        return 1;
    }

    public AdTrackInfo getTrackInfo(final Context context, final String adUnitId) {
        try {
            // ConcurrentHashMap rejects null keys, so a null adUnitId throws here and the method
            // returns null.
            AdTrackInfo adTrackInfo = trackInfos.containsKey(adUnitId) ? trackInfos.get(adUnitId) : null;
            // Get from cache ?
            if (null != adTrackInfo) {
                return adTrackInfo;
            }
            // Get from persistence
            SharedPreferences sp = context.getSharedPreferences("ap_ads_tracking", Context.MODE_PRIVATE);
            if (null != sp) {
                adTrackInfo = new AdTrackInfo();
                // Today's impressions
                long time = sp.getLong(adUnitId + "_time_imps", 0L);
                int impressions = sp.getInt(adUnitId + "_num_imps", 0);
                // Values stored on an earlier day, or negative counts, are ignored, so counts
                // start again at 0. DateUtils.isToday uses the device's local time zone.
                if (time > 0 && impressions >= 0 && DateUtils.isToday(time)) {
                    adTrackInfo.impressions.timestamp = time;
                    adTrackInfo.impressions.count = impressions;
                }
                // Today's clicks
                time = sp.getLong(adUnitId + "_time_clicks", 0L);
                int clicks = sp.getInt(adUnitId + "_num_clicks", 0);
                if (time > 0 && clicks >= 0 && DateUtils.isToday(time)) {
                    adTrackInfo.clicks.timestamp = time;
                    adTrackInfo.clicks.count = clicks;
                }
                // Put to memory cache
                trackInfos.put(adUnitId, adTrackInfo);
                return adTrackInfo;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Save the last number of impressions on the same day.
     *
     * @param context     any context
     * @param adUnitId    the ad unit id
     * @param impressions the last impressions
     */
    public void saveImpressions(final Context context, final String adUnitId, final int impressions) {
        // Update memory cache
        updateImpressions(adUnitId, impressions);
        // Save to preference
        try {
            SharedPreferences sp = context.getSharedPreferences("ap_ads_tracking", Context.MODE_PRIVATE);
            if (null != sp) {
                // Stores the current time with the count. A negative count is written as 0, while
                // the memory cache keeps the value as given. apply() writes asynchronously.
                sp.edit().putLong(adUnitId + "_time_imps", System.currentTimeMillis())
                        .putInt(adUnitId + "_num_imps", impressions < 0 ? 0 : impressions).apply();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Save the last number of clicks on the same day.
     *
     * @param context  any context
     * @param adUnitId the ad unit id
     * @param clicks   the last clicks
     */
    public void saveClicks(final Context context, final String adUnitId, final int clicks) {
        // Update memory cache
        updateClicks(adUnitId, clicks);
        // Save to preference
        try {
            SharedPreferences sp = context.getSharedPreferences("ap_ads_tracking", Context.MODE_PRIVATE);
            if (null != sp) {
                sp.edit().putLong(adUnitId + "_time_clicks", System.currentTimeMillis())
                        .putInt(adUnitId + "_num_clicks", clicks < 0 ? 0 : clicks).apply();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * A missing entry is created fresh without reading preferences first.
     */
    private void updateImpressions(final String adUnitId, final int impressions) {
        try {
            AdTrackInfo adTrackInfo = trackInfos.containsKey(adUnitId) ? trackInfos.get(adUnitId) : null;
            final boolean requirePut = (null == adTrackInfo);
            if (requirePut) {
                adTrackInfo = new AdTrackInfo();
            }
            adTrackInfo.impressions.timestamp = System.currentTimeMillis();
            adTrackInfo.impressions.count = impressions;
            // Put cache
            if (requirePut) {
                trackInfos.put(adUnitId, adTrackInfo);
            }
        } catch (Throwable ignore) {
        }
    }

    private void updateClicks(final String adUnitId, final int clicks) {
        try {
            AdTrackInfo adTrackInfo = trackInfos.containsKey(adUnitId) ? trackInfos.get(adUnitId) : null;
            final boolean requirePut = (null == adTrackInfo);
            if (requirePut) {
                adTrackInfo = new AdTrackInfo();
            }
            adTrackInfo.clicks.timestamp = System.currentTimeMillis();
            adTrackInfo.clicks.count = clicks;
            // Put cache
            if (requirePut) {
                trackInfos.put(adUnitId, adTrackInfo);
            }
        } catch (Throwable ignore) {
        }
    }
}
