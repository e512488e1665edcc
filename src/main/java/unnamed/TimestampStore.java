/*
 * Saves one long under a fixed key in the private mad_timestamps preferences, overwriting the last
 * value; apply commits asynchronously.
 */
package unnamed;

import android.content.Context;

/**
 * Keeps one timestamp in the app's preferences.
 */
public class TimestampStore {
    private static final String PREFS = "mad_timestamps";
    private static final String KEY = "timestamp";

    public static void save(Context context, long timestamp) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY, timestamp).apply();
    }
}
