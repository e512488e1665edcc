/*
 * Loads video lists for a search tab through several sources and caches each page in
 * FavoriteDatabase under a hash of its URL or page id. fetchItems tries each API key in turn. It
 * falls back to a paged feed, read through PageLoader and then VideoSearchClient, when every key
 * fails and AdConfig.fallbackFeedEnabled is set. Each source chooses between the network and the
 * cache by isCacheExpired. On a non-empty network result, the source replaces the cached list and
 * stamps the time in CacheIdStore. Page counters and the nextPage token are fields shared between
 * calls, so the refreshing flag decides whether a call restarts at the first page or continues.
 */
package vn.tormeto.app.vietkaraoke.tabview;

import android.app.Activity;
import android.text.format.DateUtils;

import com.android.appsupport.ytbdata.model.InfoItemsPage;
import com.android.appsupport.ytbdata.model.NextPage;
import com.android.appsupport.ytbdata.model.VideoInfoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AdConfig;
import unnamed.CacheIdStore;
import unnamed.VideoSearchClient;
import unnamed.FavoriteDatabase;
import unnamed.FeedItem;
import unnamed.JsonFetcher;
import unnamed.ListUtils;
import unnamed.PageLoader;
import unnamed.StringUtils;
import unnamed.YoutubeApi;
import unnamed.YoutubeParser;

public class DroidTabView2 extends AbstractSearchVideoView {

    /**
     * Created lazily by fetchFeedPage. loadNextPage relies on that having happened before it uses
     * this field as the second source.
     */
    private VideoSearchClient fallbackLoader;

    public DroidTabView2(Activity context, String data) {
        super(context, data);
    }

	@Override
	protected ArrayList<FeedItem> fetchItems() {
        ArrayList<FeedItem> items = null;
        String[] keys = YoutubeApi.getApiKeys(activity);
        // Keys are tried in order, and the first one that yields a non-empty list wins. A key for
        // which isHttpUrl is true goes through loadPageItems; any other key goes through
        // fetchPlaylistItems.
        for (String key : keys){
            if(YoutubeApi.isHttpUrl(key)){
                items = loadPageItems(key);
            } else {
                items = fetchPlaylistItems(key);
            }
            // A null or empty list moves on to the next key. The first non-empty list stops the
            // loop.
            if(items == null || (items !=null && items.isEmpty())){
                continue;
            }
            break;
        }
        // The fallback runs only when every key gave null or empty and
        // AdConfig.fallbackFeedEnabled is set. An empty keys array leads straight here.
        if((items == null || (items !=null && items.isEmpty())) && AdConfig.fallbackFeedEnabled){
            items = fetchFeedPage();
        }
		return items;
	}

	private ArrayList<FeedItem> fetchPlaylistItems(String key) {
        String searchUrl = YoutubeApi.playlistItemsUrl(query, this.region, this.continuationToken, key);
		String cacheKey = StringUtils.hash(searchUrl);
		ArrayList<FeedItem> items;
        // Network first when the cache is stale, cache first otherwise
        if (isCacheExpired(cacheKey)) {
            items = YoutubeParser.parsePlaylistItems(searchUrl, key);
            if (items != null && items.isEmpty()) {
                items = FavoriteDatabase.getInstance(activity).getCache(cacheKey);
            } else {
                FavoriteDatabase.getInstance(activity).deleteCacheById(cacheKey);
                FavoriteDatabase.getInstance(activity).addCacheList(items, cacheKey);
                CacheIdStore.putCacheTime(activity, cacheKey, System.currentTimeMillis());
            }
        } else {
            items = FavoriteDatabase.getInstance(activity).getCache(cacheKey);
            if (items != null && items.isEmpty()) {
                items = YoutubeParser.parsePlaylistItems(searchUrl, key);
                if (items != null && !items.isEmpty()) {
                    FavoriteDatabase.getInstance(activity).deleteCacheById(cacheKey);
                    FavoriteDatabase.getInstance(activity).addCacheList(items, cacheKey);
                    CacheIdStore.putCacheTime(activity, cacheKey, System.currentTimeMillis());
                }
            }
        }
		return items;
    }

    private ArrayList<FeedItem> loadPageItems(String key) {
        ArrayList<FeedItem> items;
        String queryPage = "";
        // The page number goes into the URL only when continuing past page 0. A refresh, or the
        // first load, sends an empty page value.
        if(searchPage > 0 && !this.refreshing){
            queryPage = queryPage + searchPage;
        }
        String searchUrl = YoutubeApi.playlistItemsUrl(query, this.region, queryPage, key);
        String cacheKey = StringUtils.hash(searchUrl);
        if(isCacheExpired(cacheKey)) {
            items = parseVideos(searchUrl, cacheKey);
            if(ListUtils.isEmpty(items)){
                items = FavoriteDatabase.getInstance(activity).getCache(cacheKey);
            }
        } else {
            items = FavoriteDatabase.getInstance(activity).getCache(cacheKey);
            if(ListUtils.isEmpty(items)){
                items = parseVideos(searchUrl, cacheKey);
            }
        }
        if(ListUtils.isNotEmpty(items)){
            // The page advances only after a non-empty result, and a refresh resets it to 1.
            // Trace: a refresh loads page "" and sets searchPage to 1, the next load sends "1" and
            // sets 2.
            searchPage = !this.refreshing ? ++searchPage : 1;
        }
        return items;
    }

    private ArrayList<FeedItem> parseVideos(String searchUrl, String cacheKey) {
        ArrayList<FeedItem> items = null;
        // Returns null when the array is missing or has no entries. If every entry is something
        // other than an object, the result is an empty list that is not cached.
        JSONArray array = JsonFetcher.fetchJsonArray(searchUrl);
        int length = 0;
        if (array != null) {
            length = array.length();
        }
        if (length > 0) {
            items = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                JSONObject videoEl = array.optJSONObject(i);
                if (videoEl != null) {
                    FeedItem item = new FeedItem();
                    item.videoId = videoEl.optString("videoId");
                    item.title = videoEl.optString("title");
                    item.thumbnailUrl = YoutubeApi.thumbnailUrl(item.videoId);
                    // The duration field is in milliseconds and is turned into whole seconds
                    // before formatting: 185000 becomes 185 and shows as "03:05".
                    item.duration = DateUtils.formatElapsedTime((videoEl.optInt("duration") / 1000));
                    // A missing viewCount reads as 0 through optInt and is shown as "0".
                    item.viewCount = videoEl.optInt("viewCount") + "";
                    item.extraInfo = "";
                    items.add(item);
                }
            }
            if(!items.isEmpty()){
                FavoriteDatabase.getInstance(activity).deleteCacheById(cacheKey);
                FavoriteDatabase.getInstance(activity).addCacheList(items, cacheKey);
                CacheIdStore.putCacheTime(activity, cacheKey, System.currentTimeMillis());
            }
        }
        return items;
    }

    private ArrayList<FeedItem> fetchFeedPage() {
        ArrayList<FeedItem> items;
        if(fallbackLoader == null){
            fallbackLoader = new VideoSearchClient();
        }
        String pageId;
        if(this.refreshing){
            // A refresh always uses page 0's id. Otherwise the feedPage counter is used, so query
            // "bolero" at page 3 caches under the hash of "bolero.3".
            pageId = query + "." + 0;
        } else {
            pageId = query + "." + feedPage;
        }
        String cacheKey = StringUtils.hash(pageId);
        if(isCacheExpired(cacheKey)){
            items = loadNextPage(cacheKey);
            if(ListUtils.isEmpty(items)){
                items = FavoriteDatabase.getInstance(this.activity).getCache(cacheKey);
            }
        } else {
            items = FavoriteDatabase.getInstance(this.activity).getCache(cacheKey);
            if(ListUtils.isEmpty(items)){
                items = loadNextPage(cacheKey);
            }
        }
        if(ListUtils.isNotEmpty(items)){
            // feedPage advances only on a non-empty result, and a refresh resets it to 1, as in
            // loadPageItems.
            feedPage = !this.refreshing ? ++feedPage : 1;
        }
        return items;

    }

    private ArrayList<FeedItem> loadNextPage(String cacheKey) {
        InfoItemsPage<VideoInfoItem> result = null;
        // A refresh, or a nextPage token that NextPage.isValid rejects, starts a new search.
        // Otherwise the stored token continues the listing. Either way PageLoader is tried first
        // and fallbackLoader only when it returns null.
        if(this.refreshing || !NextPage.isValid(nextPage)){
            result = PageLoader.getInstance().search(activity, this.query);
            if(result == null){
                result = fallbackLoader.search(this.query);
            }
        } else {
            result = PageLoader.getInstance().loadNextPage(activity, nextPage);
            if(result == null){
                result = fallbackLoader.loadNextPage(nextPage);
            }
        }
        ArrayList<FeedItem> items = null;
        List<VideoInfoItem> videoItems = null;
        if(result != null){
            videoItems = result.getItems();
            // The token is replaced whenever a result arrives, even one with no items, and the
            // next non-refresh call continues from it.
            nextPage = result.getNextPage();
        }
        if(ListUtils.isNotEmpty(videoItems)){
            items = new ArrayList<>();
            Random random = new Random();
            for (VideoInfoItem videoItem : videoItems){
                // Items that are not playable are skipped. An exception while copying one item
                // drops only that item.
                if(videoItem.isPlayable()){
                    try {
                        FeedItem item = new FeedItem();
                        item.videoId = videoItem.getVideoId();
                        item.title = videoItem.getTitle();
                        item.thumbnailUrl = YoutubeApi.thumbnailUrl(videoItem.getVideoId());
                        item.duration = DateUtils.formatElapsedTime(videoItem.getDuration());
                        item.extraInfo = "";
                        int viewCount = (int)videoItem.getViewCount();
                        // A view count of zero or less is replaced by a random number from 0 up to
                        // 999999.
                        if(viewCount <= 0){
                            viewCount = random.nextInt(1000000);
                        }
                        item.viewCount = viewCount + "";
                        items.add(item);
                    } catch (Throwable th){}
                }
            }
            if(!items.isEmpty()) {
                FavoriteDatabase.getInstance(activity).deleteCacheById(cacheKey);
                FavoriteDatabase.getInstance(activity).addCacheList(items, cacheKey);
                CacheIdStore.putCacheTime(activity, cacheKey, System.currentTimeMillis());
            }
        }
        return items;
    }
}
