/*
 * Reads and writes the app's settings in the private SharedPreferences file "app_config", always
 * opened through the application context, so every caller shares one store.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings store: one SharedPreferences file. */
public class ConfigResolver {

    static SharedPreferences prefs(Context context) {
        // Going through getApplicationContext lets an Activity or Service context reach the same
        // file.
        return context.getApplicationContext().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() queues the disk write, while reads in this process see the new value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }
}
