/*
 * Typed reads from the settings store returned by ConfigResolver.prefs; each uses the key as given
 * and passes defValue to the store's getter of the matching type.
 */
package unnamed;

import android.content.Context;

/** Ad settings stored under plain keys in the app's settings store (ConfigResolver's file). */
public class PreferenceStore {

    public static String get(Context context, String key, String defValue) {
        return ConfigResolver.prefs(context).getString(key, defValue);
    }

    public static boolean get(Context context, String key, boolean defValue) {
        return ConfigResolver.prefs(context).getBoolean(key, defValue);
    }

    /**
     * A literal 5 selects this int overload; pass 5L to reach the long one.
     */
    public static int get(Context context, String key, int defValue) {
        return ConfigResolver.prefs(context).getInt(key, defValue);
    }

    public static long get(Context context, String key, long defValue) {
        return ConfigResolver.prefs(context).getLong(key, defValue);
    }
}
