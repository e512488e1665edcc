package unnamed;

import android.content.Context;

/**
 * The app's own server: where its files (pathPrefix + name + "." + fileExtension) and its
 * fallback song feed are. The addresses are settings read through ConfigResolver; load(ctx)
 * refreshes them, and they stay empty (no server) until a setting names one.
 */
public class AppConfig {
    public static final String KEY_SERVER_URL = "APP_SERVER_URL";
    public static final String KEY_FEED_URL = "FEED_URL";

    public static String pathPrefix = "";
    public static final String fileExtension = "jar";
    public static String feedUrl = "";

    public static void load(Context ctx) {
        pathPrefix = ConfigResolver.getString(ctx, KEY_SERVER_URL, "");
        feedUrl = ConfigResolver.getString(ctx, KEY_FEED_URL, "");
    }
}
