package androidx.appsupport.madnetwork.ads;

import android.content.Context;

import unnamed.TimestampStore;

/**
 * Thin wrapper that persists a timestamp through TimestampStore.
 */
public class AdTimestamps {

    /**
     * 保存时间戳。
     *
     * @param context   Context
     * @param timestamp 时间戳
     */
    public static void storeTimestamp(Context context, long timestamp) {
        TimestampStore.save(context, timestamp);
    }

}
