/*
 * Supplies fetchItems for video search tabs by trying several sources in order and caching each
 * page in the database. Each key from YoutubeApi.getApiKeys is tried in turn, and the first
 * non-empty result wins. A key that is an http URL goes to a JSON endpoint, and any other key goes
 * to the search API. If every key returns nothing and the config flag allows it, a paged feed
 * source is used instead. Every path filters titles against a blacklist before caching and stamps
 * the cache time. The page counters and nextPage record how far paging has gone, and
 * hasMoreContent reads them for the list's load-more check.
 */
package vn.tormeto.app.vietkaraoke.tabview;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.appsupport.ytbdata.model.InfoItemsPage;
import com.android.appsupport.ytbdata.model.NextPage;
import com.android.appsupport.ytbdata.model.VideoInfoItem;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AdConfig;
import unnamed.CacheIdStore;
import unnamed.ConfigResolver;
import unnamed.FavoriteDatabase;
import unnamed.FeedItem;
import unnamed.JsonFetcher;
import unnamed.ListUtils;
import unnamed.PageLoader;
import unnamed.StringUtils;
import unnamed.VideoSearchClient;
import unnamed.YoutubeApi;
import unnamed.YoutubeParser;

public abstract class AbstractSearchVideoView extends AbstractListTabView
{
    /**
     * Continuation handle for the feed source. loadPageItems reads it to fetch the following page
     * and replaces it with each result's next page.
     */
    NextPage nextPage;
    /**
     * Counts the feed pages loaded so far. A successful refresh resets it to 1, and fetchFeedPage
     * uses it in the cache id.
     */
    int feedPage;
    /**
     * Counts the pages loaded so far through URL keys. fetchSearchPage sends it as the page token.
     */
    int searchPage = 0;
    private VideoSearchClient fallbackSource;
    /**
     * Default words, lowercase and without accents. filterBlackList replaces them with the
     * BLACK_LIST config value when that value is set.
     */
    protected String[] blackList = new String[]{
            "son tung",
            "songtung",
            "mtp","m-tp","lactroi","lac troi","dap mo","dapmo"
    };

    public AbstractSearchVideoView(Activity context, String query)
    {
        super(context, query);
        // Starts the first load right away: the spinner shows now or after layout, then fetchItems
        // runs on a worker thread.
        getData();
    }


    // Tries each API key in turn; falls back to the feed source when all of them return nothing.
    @Override
    protected ArrayList<FeedItem> fetchItems()
    {
        final String[] searchKeys = YoutubeApi.getApiKeys(activity);
        ArrayList<FeedItem> items = null;
        for (String key : searchKeys)
        {
            // A URL key names a JSON endpoint. Any other key is passed to the search API as its
            // key.
            if (YoutubeApi.isHttpUrl(key))
            {
                items = fetchSearchPage(key);
            }
            else
            {
                items = searchVideos(key);
            }
            if (items != null && !items.isEmpty())
            {
                break;
            }
        }
        // The feed source is tried only when AdConfig.fallbackFeedEnabled is on. Otherwise a null
        // or empty result goes back, and the base view shows the retry button.
        if ((items == null || items.isEmpty()) && AdConfig.fallbackFeedEnabled)
        {
            items = fetchFeedPage();
        }
        return items;
    }

    @Override
    protected boolean hasMoreContent()
    {
        // A page counter above 0 counts as more content, so after the first page has loaded, each
        // scroll to the end asks for another page. A valid nextPage counts only when no refresh is
        // running.
        return searchPage > 0 || feedPage > 0 ||
                (!refreshing && NextPage.isValid(nextPage)) || super.hasMoreContent();
    }

    // Cached pages are reloaded after 12 hours or on a manual refresh.
    protected boolean isCacheExpired(String id)
    {
        // An id with no stored time defaults to 0, so its age is the whole epoch time and it
        // counts as expired. Example: cached at time T, it is fresh at T + 11 h and expired at T +
        // 12 h (12 × 3,600,000 ms = 43,200,000 ms).
        final long cachedAt = CacheIdStore.getCacheTime(activity, id, 0L);
        return refreshing || System.currentTimeMillis() - cachedAt >= 43200000L;
    }

    protected ArrayList<FeedItem> searchVideos(String key)
    {
        ArrayList<FeedItem> items = null;
        // The cache id is the MD5 of the full request URL, so each combination of query, region,
        // token and key is cached separately.
        final String searchUrl = YoutubeApi.searchUrlWithOrder(encodeUrl(query), region, continuationToken, key);
        final String cacheId = md5Hex(searchUrl);
        // When the cache has expired, the network is tried first and the cache is the fallback.
        // Filtering can empty a result, which also falls back to the cache.
        if (isCacheExpired(cacheId))
        {
            items = YoutubeParser.parseSearchResults(searchUrl, key);
            filterBlackList(items);
            if (ListUtils.isEmpty(items))
            {
                items = FavoriteDatabase.getInstance(activity).getCache(cacheId);
            }
            else
            {
                // Replaces the old rows for this id and stamps the time, which restarts the
                // 12-hour window.
                FavoriteDatabase.getInstance(activity).deleteCacheById(cacheId);
                FavoriteDatabase.getInstance(activity).addCacheList(items, cacheId);
                CacheIdStore.putCacheTime(activity, cacheId, System.currentTimeMillis());
            }
        }
        else
        {
            // When the cache is fresh, it is read first, and the network is asked only if the
            // cache is empty.
            items = FavoriteDatabase.getInstance(activity).getCache(cacheId);
            if (ListUtils.isEmpty(items))
            {
                items = YoutubeParser.parseSearchResults(searchUrl, key);
                filterBlackList(items);
                if (ListUtils.isNotEmpty(items))
                {
                    FavoriteDatabase.getInstance(activity).deleteCacheById(cacheId);
                    FavoriteDatabase.getInstance(activity).addCacheList(items, cacheId);
                    CacheIdStore.putCacheTime(activity, cacheId, System.currentTimeMillis());
                }
            }
        }
        return items;
    }

    private ArrayList<FeedItem> fetchSearchPage(final String key)
    {
        ArrayList<FeedItem> items = null;
        // The page token is the counter as text, or empty for the first page and during a refresh.
        // Example: searchPage 2 sends "2", and after a non-empty result the counter becomes 3, or
        // 1 if a refresh is running.
        String pageToken = searchPage > 0 && !refreshing ? searchPage + "" : "";
        String searchUrl = YoutubeApi.searchUrl(encodeUrl(query), pageToken, key);
        String pageId = StringUtils.hash(searchUrl);
        if (isCacheExpired(pageId))
        {
            items = parseVideos(searchUrl, pageId);
            if (ListUtils.isEmpty(items))
            {
                items = FavoriteDatabase.getInstance(activity).getCache(pageId);
            }
        }
        else
        {
            items = FavoriteDatabase.getInstance(activity).getCache(pageId);
            if (ListUtils.isEmpty(items))
            {
                items = parseVideos(searchUrl, pageId);
            }
        }
        if (ListUtils.isNotEmpty(items))
        {
            searchPage = refreshing ? 1 : searchPage + 1;
        }
        return items;
    }

    private ArrayList<FeedItem> parseVideos(String searchUrl, String pageId)
    {
        ArrayList<FeedItem> items = null;
        JSONArray arr = JsonFetcher.fetchJsonArray(searchUrl);
        // A null array, as after a failed fetch, counts as zero items, and the method returns
        // null.
        int count = arr != null ? arr.length() : 0;
        if (count > 0)
        {
            items = new ArrayList<>();
            for (int i = 0; i < count; i++)
            {
                final JSONObject video = arr.optJSONObject(i);
                if (video != null)
                {
                    FeedItem item = new FeedItem();
                    item.videoId = video.optString("videoId");
                    item.title = video.optString("title");
                    item.thumbnailUrl = YoutubeApi.thumbnailUrl(item.videoId);
                    // The duration is read as milliseconds and turned into seconds for
                    // formatElapsedTime. Example: 245000 becomes 245, which shows as "04:05".
                    item.duration = DateUtils.formatElapsedTime(video.optInt("duration") / 1000);
                    // A missing count gives optInt's default of 0, which shows as "0".
                    item.viewCount = video.optInt("viewCount") + "";
                    item.extraInfo = "";
                    items.add(item);
                }
            }
            // Filtering happens before caching, and the cache is written only if some items
            // remain.
            filterBlackList(items);
            if (!items.isEmpty())
            {
                FavoriteDatabase.getInstance(activity).deleteCacheById(pageId);
                FavoriteDatabase.getInstance(activity).addCacheList(items, pageId);
                CacheIdStore.putCacheTime(activity, pageId, System.currentTimeMillis());
            }
        }
        return items;
    }

    private ArrayList<FeedItem> fetchFeedPage()
    {
        ArrayList<FeedItem> items;
        if (fallbackSource == null)
        {
            // Created on first use and reused for later pages.
            fallbackSource = new VideoSearchClient();
        }
        // A refresh always uses page 0, and otherwise the current counter is used. Example: query
        // "abc" with feedPage 2 gives "abc.2" before hashing.
        String pageId = refreshing ? query + "." + 0 : query + "." + feedPage;
        pageId = StringUtils.hash(pageId);
        if (isCacheExpired(pageId))
        {
            items = loadPageItems(pageId);
            if (ListUtils.isEmpty(items))
            {
                items = FavoriteDatabase.getInstance(activity).getCache(pageId);
            }
        }
        else
        {
            items = FavoriteDatabase.getInstance(activity).getCache(pageId);
            if (ListUtils.isEmpty(items))
            {
                items = loadPageItems(pageId);
            }
        }
        if (ListUtils.isNotEmpty(items))
        {
            feedPage = refreshing ? 1 : feedPage + 1;
        }
        return items;
    }

    private ArrayList<FeedItem> loadPageItems(String pageId)
    {
        ArrayList<FeedItem> items = null;
        List<VideoInfoItem> infoFeed = null;
        InfoItemsPage<VideoInfoItem> infoItemsPage = null;
        // Continues from nextPage unless a refresh is running or nextPage is not valid, in which
        // case a new search starts.
        if (!refreshing && NextPage.isValid(nextPage))
        {
            infoItemsPage = PageLoader.getInstance().loadNextPage(activity, nextPage);
            if (infoItemsPage == null)
            {
                // fallbackSource is used only when PageLoader returns null, not when it returns an
                // empty page.
                infoItemsPage = fallbackSource.loadNextPage(nextPage);
            }
        }
        else
        {
            infoItemsPage = PageLoader.getInstance().search(activity, encodeUrl(query));
            if (infoItemsPage == null)
            {
                infoItemsPage = fallbackSource.search(encodeUrl(query));
            }
        }
        if (infoItemsPage != null)
        {
            infoFeed = infoItemsPage.getItems();
            // nextPage is replaced by whatever the page reports, so the next call continues from
            // this page.
            nextPage = infoItemsPage.getNextPage();
        }
        if (ListUtils.isNotEmpty(infoFeed))
        {
            items = new ArrayList<>();
            Random rnd = new Random();
            for (VideoInfoItem info : infoFeed)
            {
                // Items that are not playable are skipped.
                if (info.isPlayable())
                {
                    // A failing item is skipped without dropping the rest.
                    try
                    {
                        FeedItem item = new FeedItem();
                        item.videoId = info.getVideoId();
                        item.title = info.getTitle();
                        item.thumbnailUrl = YoutubeApi.thumbnailUrl(info.getVideoId());
                        item.duration = DateUtils.formatElapsedTime(info.getDuration());
                        item.extraInfo = "";
                        // The long count is cast to int, so a value outside the int range wraps.
                        // Any result of 0 or less is replaced below.
                        int viewCount = (int) info.getViewCount();
                        // Use a random count when the source reports none.
                        if (viewCount <= 0)
                        {
                            viewCount = rnd.nextInt(1000000);
                        }
                        item.viewCount = viewCount + "";
                        items.add(item);
                    }
                    catch (Throwable ignored)
                    {
                    }
                }
            }
            filterBlackList(items);
            if (!items.isEmpty())
            {
                FavoriteDatabase.getInstance(activity).deleteCacheById(pageId);
                FavoriteDatabase.getInstance(activity).addCacheList(items, pageId);
                CacheIdStore.putCacheTime(activity, pageId, System.currentTimeMillis());
            }
        }
        return items;
    }

    // Removes items whose title, without diacritics, contains a blacklisted word.
    protected void filterBlackList(ArrayList<FeedItem> items) {
        try
        {
            // The list is changed in place, and a null or empty list returns at once.
            if (items == null || items.isEmpty()) return;
            // Read on every call. A non-empty value replaces the field, and the field then keeps
            // the last list that was read.
            String blackListString = ConfigResolver.getString(activity, "BLACK_LIST", null);
            if (!TextUtils.isEmpty(blackListString))
            {
                // split does not trim, so spaces around the commas stay part of each word.
                blackList = blackListString.split(",");
            }
            if (blackList == null || blackList.length == 0) return;
            Iterator<FeedItem> iterator = items.iterator();
            while (iterator.hasNext())
            {
                FeedItem item = iterator.next();
                if(item == null) continue;
                boolean isBlackItem = false;
                for (String blackItem : blackList)
                {
                    try
                    {
                        if (TextUtils.isEmpty(blackItem) || TextUtils.isEmpty(item.title)) continue;
                        // Titles lose their accents and are lowercased before a plain substring
                        // test, while the blacklist words are used as given. Words must therefore
                        // already be lowercase and free of accents to match. Example: the title
                        // "Đá Xanh" becomes "da xanh".
                        final String title = removeDiacritics(item.title).toLowerCase(Locale.getDefault());
                        if (title.contains(blackItem))
                        {
                            isBlackItem = true;
                        }
                    }
                    catch (Exception ignored)
                    {
                    }

                    // One match is enough. The item is removed through the iterator, and the
                    // remaining words are skipped.
                    if (isBlackItem)
                    {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    protected String removeDiacritics(final String s)
    {
        try
        {
            // NFD splits an accented letter into a base letter plus combining marks, and the
            // pattern deletes those marks. đ and Đ do not decompose this way, so they are mapped
            // by hand.
            final String normalized = Normalizer.normalize(s, Normalizer.Form.NFD);
            final Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
            return pattern.matcher(normalized).replaceAll("").replace('đ', 'd').replace('Đ', 'D');
        }
        catch (Throwable e)
        {
            // On any failure the input is returned unchanged.
            return s;
        }
    }

}
