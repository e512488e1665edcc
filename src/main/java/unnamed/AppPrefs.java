/*
 * Reads and writes a few app settings in the default shared preferences: an integer index that
 * defaults to 3, a flag that defaults to false, and a timestamp that is only ever written here.
 * Each method checks for a null context first and then returns the default, or false for a setter,
 * without touching storage.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

public class AppPrefs {
    public static int getPriorityIndex(Context context) {
        if (context == null) {
            return 3;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("keey_prioty_index", 3);
    }

    public static boolean setPriorityIndex(Context context, int index) {
        if (context == null) {
            return false;
        }
        // commit writes synchronously and returns whether the write reached storage, so the
        // boolean result reflects that write.
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("keey_prioty_index", index).commit();
    }

    public static boolean isOpenAppEnabled(Context context) {
        if (context == null) {
            return false;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_open_app", false);
    }

    public static boolean setOpenAppEnabled(Context context, boolean enabled) {
        if (context == null) {
            return false;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_open_app", enabled).commit();
    }

    public static boolean setFirstAppTime(Context context, long timeMillis) {
        if (context == null) {
            return false;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("key_first_app", timeMillis).commit();
    }
}
