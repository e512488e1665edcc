/*
 * Turns YouTube Data API JSON into FeedItem lists in two passes: a list response gives titles,
 * video ids and thumbnails, then a single details request for all the collected ids fills in
 * duration, view count and like count. Both public methods return an empty list, never null, when
 * the first fetch fails, and skip any item whose JSON lacks an expected object. Every item also
 * carries its page's nextPageToken.
 */
package unnamed;

import android.text.format.DateUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoutubeParser {
    public static ArrayList<FeedItem> parseSearchResults(String url, String apiKey) {
        ArrayList<FeedItem> feedItems = new ArrayList<>();
        JSONObject json = JsonFetcher.fetchJsonObject(url);
        if (json != null) {
            StringBuilder idsBuilder = new StringBuilder();
            try {
                JSONArray items = json.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    try {
                        JSONObject item = items.getJSONObject(i);
                        JSONObject id = item.getJSONObject("id");
                        // Only entries whose id.kind is youtube#video, compared ignoring case,
                        // become feed items.
                        if (id.optString("kind", "").equalsIgnoreCase("youtube#video")) {
                            String title = item.getJSONObject("snippet").optString("title", "");
                            String videoId = id.optString("videoId", "");
                            FeedItem feedItem = new FeedItem();
                            feedItem.title = title;
                            feedItem.videoId = videoId;
                            feedItem.thumbnailUrl = YoutubeApi.thumbnailUrl(videoId);
                            feedItem.nextPageToken = json.optString("nextPageToken", "");
                            feedItems.add(feedItem);
                            // Ids are joined with commas so one details request covers the whole
                            // page.
                            idsBuilder.append(videoId).append(i + 1 < items.length() ? "," : "");
                        }
                    } catch (Throwable ex) {
                    }
                }
            } catch (Throwable ex2) {
            }
            if (idsBuilder.length() > 0) {
                // Details are fetched only when at least one video id was collected; otherwise
                // duration and counts stay unset.
                fillVideoDetails(feedItems, YoutubeApi.buildVideoDetailsUrl(idsBuilder.toString(), apiKey));
            }
        }
        return feedItems;
    }

    public static ArrayList<FeedItem> parsePlaylistItems(String url, String apiKey) {
        ArrayList<FeedItem> feedItems = new ArrayList<>();
        JSONObject json = JsonFetcher.fetchJsonObject(url);
        if (json == null) {
            return feedItems;
        }
        StringBuilder idsBuilder = new StringBuilder();
        try {
            // Read once before the loop, so every item from this page gets the same token, or an
            // empty string when the response has none.
            String nextPageToken = json.optString("nextPageToken", "");
            JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                try {
                    JSONObject snippet = items.getJSONObject(i).getJSONObject("snippet");
                    FeedItem feedItem = new FeedItem();
                    feedItem.nextPageToken = nextPageToken;
                    feedItem.title = snippet.optString("title", "");
                    // Playlist items hold the video id under snippet.resourceId rather than in a
                    // top-level id object.
                    feedItem.videoId = snippet.getJSONObject("resourceId").optString("videoId", "");
                    feedItem.thumbnailUrl = YoutubeApi.thumbnailUrl(feedItem.videoId);
                    feedItems.add(feedItem);
                    idsBuilder.append(feedItem.videoId).append(i + 1 < items.length() ? "," : "");
                } catch (Throwable ex) {
                }
            }
            if (idsBuilder.length() > 0) {
                fillVideoDetails(feedItems, YoutubeApi.buildVideoDetailsUrl(idsBuilder.toString(), apiKey));
            }
        } catch (Throwable th) {
        }
        return feedItems;
    }

    /**
     * Details are paired with feed items by video id; a video the response leaves out (deleted or
     * private) keeps its duration and counts unset, as does a failed fetch.
     */
    private static void fillVideoDetails(ArrayList<FeedItem> feedItems, String url) {
        try {
            // A null from fetchText makes the JSONObject constructor throw, so the outer catch
            // prints the error and no item is updated.
            JSONArray items = new JSONObject(JsonFetcher.fetchText(url)).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                try {
                    JSONObject item = items.getJSONObject(i);
                    JSONObject statistics = item.getJSONObject("statistics");
                    // A missing duration falls back to "0S", which parses to 0 and is shown as
                    // 00:00.
                    String duration = item.getJSONObject("contentDetails").optString("duration", "0S");
                    String viewCount = statistics.optString("viewCount", "").trim();
                    String likeCount = statistics.optString("likeCount", "").trim();
                    for (FeedItem feedItem : feedItems) {
                        // Each detail entry is checked against every feed item, so an id that
                        // appears twice on a page fills both copies.
                        if (!feedItem.videoId.equals(item.optString("id"))) continue;
                        // Milliseconds are turned back into seconds for formatElapsedTime;
                        // PT1H2M3S gives 3723 seconds, shown as 1:02:03, and PT4M5S gives 245
                        // seconds, shown as 04:05.
                        feedItem.duration = DateUtils.formatElapsedTime(DurationParser.parseDurationMillis(duration.toCharArray()) / 1000);
                        feedItem.viewCount = viewCount;
                        feedItem.likeCount = likeCount;
                    }
                } catch (Throwable th) {
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
