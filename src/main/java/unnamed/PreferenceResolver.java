/*
 * Typed getters that forward unchanged to the PreferenceStore overload of the same type, so
 * callers of either class see identical values.
 */
package unnamed;

import android.content.Context;

/** Ad settings stored under the AdConstants.Admob keys; the same store as PreferenceStore. */
public class PreferenceResolver {

    /**
     * The overload is chosen by defValue's static type: 0 calls the int getter, and 0L calls the
     * long one.
     */
    public static String get(Context context, String key, String defValue) {
        return PreferenceStore.get(context, key, defValue);
    }

    public static boolean get(Context context, String key, boolean defValue) {
        return PreferenceStore.get(context, key, defValue);
    }

    public static int get(Context context, String key, int defValue) {
        return PreferenceStore.get(context, key, defValue);
    }

    public static long get(Context context, String key, long defValue) {
        return PreferenceStore.get(context, key, defValue);
    }
}
