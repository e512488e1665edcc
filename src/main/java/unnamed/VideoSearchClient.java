package unnamed;

import com.android.appsupport.ytbdata.model.InfoItemsPage;
import com.android.appsupport.ytbdata.model.NextPage;
import com.android.appsupport.ytbdata.model.VideoInfoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fallback song feed at AppConfig.feedUrl. A page is
 * {"items": [{"videoId", "title", "duration" (s), "viewCount", "playable"}], "nextPage": url or ""}.
 * Null when there is no feed address or the page can't be fetched.
 */
public class VideoSearchClient {

    /** The first page for a query (URL-encoded by the caller). */
    public InfoItemsPage<VideoInfoItem> search(String query) {
        String url = AppConfig.feedUrl;
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        return fetchPage(url + (url.contains("?") ? "&" : "?") + "q=" + query);
    }

    public InfoItemsPage<VideoInfoItem> loadNextPage(NextPage nextPage) {
        return NextPage.isValid(nextPage) ? fetchPage(nextPage.getUrl()) : null;
    }

    private InfoItemsPage<VideoInfoItem> fetchPage(String url) {
        JSONObject json = JsonFetcher.fetchJsonObject(url);
        if (json == null) {
            return null;
        }
        ArrayList<VideoInfoItem> items = new ArrayList<>();
        JSONArray array = json.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(new VideoInfoItem(item.optString("videoId"), item.optString("title"),
                        item.optLong("duration"), item.optLong("viewCount"), item.optBoolean("playable", true)));
            }
        }
        return new InfoItemsPage<>(items, new NextPage(json.optString("nextPage", "")));
    }
}
