/*
 * Keeps long values under caller-chosen keys in a private preferences file named pref_cache_ids.
 * getPrefs yields null for a null context or when opening the file throws, and then reads return
 * the given default and writes do nothing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheIdStore {
    private static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getSharedPreferences("pref_cache_ids", Context.MODE_PRIVATE);
        } catch (Throwable th) {
            return null;
        }
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs != null ? prefs.edit() : null;
    }

    public static long getCacheTime(Context context, String key, long defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs != null ? prefs.getLong(key, defaultValue) : defaultValue;
    }

    public static void putCacheTime(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a failed disk write is not reported.
            editor.putLong(key, value).apply();
        }
    }
}
