/*
 * Sends ad-layer messages to Logcat under one tag at four levels. isEnabled reads AdConfig.adLog,
 * but the level methods write either way, so any gating is up to the caller.
 */
package unnamed;

import android.util.Log;

/** Ad layer log, on when AdConfig.adLog is set. */
public class AdLog {
    private static final String TAG = "AdLog";

    public static boolean isEnabled() {
        return AdConfig.adLog;
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
