package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * Request addresses of the song sources. The API base, thumbnail base and keys are settings read
 * through ConfigResolver when getApiKeys(ctx) runs; the static builders use the values read last.
 * A key that is an http(s) URL names a JSON-array search endpoint instead of a Data API key.
 */
public class YoutubeApi {
    public static final String KEY_API_BASE = "YOUTUBE_API_BASE";
    public static final String KEY_THUMBNAIL_BASE = "YOUTUBE_THUMBNAIL_BASE";
    public static final String KEY_API_KEYS = "YOUTUBE_API_KEYS";

    static final String DEFAULT_API_BASE = "https://www.googleapis.com/youtube/v3";
    static final String DEFAULT_THUMBNAIL_BASE = "https://i.ytimg.com";
    static final int MAX_RESULTS = 20;

    private static String apiBase = DEFAULT_API_BASE;
    private static String thumbnailBase = DEFAULT_THUMBNAIL_BASE;

    /** The keys setting, comma separated, in the order to try; also reloads the addresses. */
    public static String[] getApiKeys(Context ctx) {
        apiBase = ConfigResolver.getString(ctx, KEY_API_BASE, DEFAULT_API_BASE);
        thumbnailBase = ConfigResolver.getString(ctx, KEY_THUMBNAIL_BASE, DEFAULT_THUMBNAIL_BASE);
        AppConfig.load(ctx);
        ArrayList<String> keys = new ArrayList<>();
        for (String key : ConfigResolver.getString(ctx, KEY_API_KEYS, "").split(",")) {
            if (!key.trim().isEmpty()) keys.add(key.trim());
        }
        return keys.toArray(new String[0]);
    }

    public static boolean isHttpUrl(String key) {
        return key != null && (key.startsWith("http://") || key.startsWith("https://"));
    }

    /** Data API search; query comes URL-encoded, an empty pageToken asks for the first page. */
    public static String searchUrlWithOrder(String query, String order, String pageToken, String key) {
        return apiBase + "/search?part=snippet&maxResults=" + MAX_RESULTS + "&order=" + order
                + "&q=" + query + tokenParam(pageToken) + "&key=" + key;
    }

    /** The JSON-array endpoint url; page is the page number as text, "" for the first. */
    public static String searchUrl(String query, String page, String url) {
        return url + (url.contains("?") ? "&" : "?") + "q=" + query + "&page=" + page;
    }

    /** A playlist's items: Data API playlistItems, or the JSON-array endpoint for a URL key. */
    public static String playlistItemsUrl(String playlistId, String order, String pageToken, String key) {
        if (isHttpUrl(key)) {
            return key + (key.contains("?") ? "&" : "?") + "playlistId=" + playlistId + "&page=" + pageToken;
        }
        return apiBase + "/playlistItems?part=snippet&maxResults=" + MAX_RESULTS + "&playlistId=" + playlistId
                + tokenParam(pageToken) + "&key=" + key;
    }

    /** Durations and counts of a comma-separated id list. */
    public static String buildVideoDetailsUrl(String ids, String key) {
        return apiBase + "/videos?part=contentDetails,statistics&id=" + ids + "&key=" + key;
    }

    public static String thumbnailUrl(String videoId) {
        return thumbnailBase + "/vi/" + videoId + "/mqdefault.jpg";
    }

    private static String tokenParam(String pageToken) {
        return pageToken == null || pageToken.isEmpty() ? "" : "&pageToken=" + pageToken;
    }
}
