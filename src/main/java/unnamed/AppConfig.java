package unnamed;

import android.content.Context;

/**
 * The app's own server: where its files (pathPrefix + name + "." + fileExtension) and its
 * fallback song feed are. Settings read through ConfigResolver; load(ctx) refreshes the values,
 * which stay empty (no server) until a setting names one.
 */
public class AppConfig {
    public static final String KEY_SERVER_URL = "APP_SERVER_URL";
    public static final String KEY_FILE_EXTENSION = "APP_FILE_EXTENSION";
    public static final String KEY_FEED_URL = "FEED_URL";

    public static String pathPrefix = "";
    public static String fileExtension = "jar";
    public static String feedUrl = "";

    public static void load(Context ctx) {
        pathPrefix = ConfigResolver.getString(ctx, KEY_SERVER_URL, "");
        fileExtension = ConfigResolver.getString(ctx, KEY_FILE_EXTENSION, "jar");
        feedUrl = ConfigResolver.getString(ctx, KEY_FEED_URL, "");
    }
}
