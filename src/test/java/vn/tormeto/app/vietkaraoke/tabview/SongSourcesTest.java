/*
 * Tests the song-list tab views against the local server under each source the app can be set to.
 * The sources are a Data API key, the URL of a JSON-array search endpoint, or no key, which leaves
 * the fallback feed. setUp starts the server and loads the songs.json catalog keyed by id, so each
 * listed item can be compared field by field. shown attaches a view and polls the main looper
 * until its first load ends in a list or the retry button. The key list is written to config
 * before a view is built, and the tests read paging fields and caches directly.
 */
package vn.tormeto.app.vietkaraoke.tabview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import unnamed.CacheIdStore;
import unnamed.ConfigResolver;
import unnamed.FavoriteDatabase;
import unnamed.FeedItem;
import unnamed.PostListAdapter;
import unnamed.StringUtils;
import unnamed.YoutubeApi;

import vn.tormeto.app.vietkaraoke.R;

/** The song lists through each source the tab views read, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class SongSourcesTest {
    private LocalServer server;
    private Activity activity;
    private final Map<String, JSONObject> catalog = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // A bare activity hosts the views; the app theme is set so their layouts inflate with the
        // app's styles.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        server = LocalServer.start();
        LocalServer.pointAppAt(activity, server.baseUrl());
        JSONArray songs = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/songs.json").toPath()),
                StandardCharsets.UTF_8)).getJSONArray("songs");
        for (int i = 0; i < songs.length(); i++) {
            catalog.put(songs.getJSONObject(i).getString("id"), songs.getJSONObject(i));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void useKeys(String keys) {
        // Keys are comma-separated and tried in order; an http URL such as arrayEndpoint() is used
        // as an endpoint, and an empty value leaves only the fallback feed.
        ConfigResolver.putString(activity, YoutubeApi.KEY_API_KEYS, keys);
    }

    private String arrayEndpoint() {
        // The local server's JSON-array search path, passed as the key to switch source.
        return server.baseUrl() + "/api/search";
    }

    /** Shows the view and waits for its first load: the listed songs, or null for the retry button. */
    private List<FeedItem> shown(AbstractTabView<?> view) throws InterruptedException {
        activity.setContentView(view);
        // Up to 20 seconds, polling every 20 ms; idling the main looper each round lets the
        // loader's posted results apply.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            View child = view.getChildCount() > 0 ? view.getChildAt(0) : null;
            RecyclerView list = child != null ? child.findViewById(R.id.recyclerView) : null;
            // Returns the adapter's own item list; later checks watch it change after a refresh or
            // a scroll.
            if (list != null) return ((PostListAdapter) list.getAdapter()).getItems();
            // A button as the first child is the retry state after a failed or empty load.
            if (child instanceof Button) return null;
            Thread.sleep(20);
        }
        // fail throws an AssertionError, so the return below never runs but the method still needs
        // one.
        fail("timed out");
        return null;
    }

    private void assertFromCatalog(FeedItem item, boolean withLikes) throws Exception {
        // Every listed id must be in the catalog, and a miss reports the id.
        JSONObject song = catalog.get(item.videoId);
        assertNotNull(item.videoId, song);
        assertEquals(song.getString("title"), item.title);
        // The catalog holds seconds; the item holds them formatted as DateUtils formats elapsed
        // time.
        assertEquals(DateUtils.formatElapsedTime(song.getLong("duration")), item.duration);
        assertEquals(song.getString("views"), item.viewCount);
        // Sources checked with withLikes false must leave the like count null.
        assertEquals(withLikes ? song.getString("likes") : null, item.likeCount);
        // Thumbnails must point at the local server's image path for the id.
        assertEquals(server.baseUrl() + "/vi/" + item.videoId + "/mqdefault.jpg", item.thumbnailUrl);
    }

    private static List<String> ids(List<FeedItem> items) {
        List<String> ids = new ArrayList<>();
        for (FeedItem item : items) ids.add(item.videoId);
        return ids;
    }

    @Test
    public void dataApiKeyListsMatchingSongsWithDetailsAndDropsTheBlackList() throws Exception {
        useKeys("local-key-1");
        // Case and diacritics are ignored ("nam" also finds "Năm"); of the ten songs found,
        // "Lạc Trôi ... - Tone Nam" is black-listed.
        List<FeedItem> items = shown(new DroidTabView(activity, "KARAOKE tone nam"));
        // Ten catalog songs match; dropping the black-listed one leaves nine.
        assertEquals(9, items.size());
        for (FeedItem item : items) {
            assertTrue(item.title, item.title.contains("Tone N"));
            assertFalse(item.title, item.title.contains("Lạc Trôi"));
            assertFromCatalog(item, true);
        }
    }

    @Test
    public void httpUrlKeyListsPagesOfTheSearchScreen() throws Exception {
        useKeys(arrayEndpoint());
        // The search screen puts "karaoke" in front of the query.
        DroidSearchView view = new DroidSearchView(activity, "bolero");
        List<FeedItem> items = shown(view);
        // Five bolero songs; this source gives no like counts.
        assertEquals(5, items.size());
        for (FeedItem item : items) {
            assertTrue(item.title, item.title.startsWith("Karaoke") && item.title.contains("Bolero"));
            assertFromCatalog(item, false);
        }
    }

    @Test
    public void playlistTabListsThePlaylistThroughEitherKey() throws Exception {
        List<String> expected = new ArrayList<>();
        // The expected order is the first playlist's item ids in the catalog file.
        JSONArray playlists = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/songs.json").toPath()),
                StandardCharsets.UTF_8)).getJSONArray("playlists");
        JSONArray entries = playlists.getJSONObject(0).getJSONArray("items");
        for (int i = 0; i < entries.length(); i++) expected.add(entries.getString(i));

        useKeys("local-key-1");
        // DroidTabView2 takes a playlist id rather than a query.
        List<FeedItem> items = shown(new DroidTabView2(activity, playlists.getJSONObject(0).getString("id")));
        assertEquals(expected, ids(items));
        for (FeedItem item : items) assertFromCatalog(item, true);

        // A deleted video is listed without details; the song after it keeps its own, and its
        // row shows 123,456,789 views with a decimal digit.
        DroidTabView2 withDeleted = new DroidTabView2(activity, "PLvk0HoaTau");
        items = shown(withDeleted);
        // The deleted entry keeps its place in the middle, and its duration stays null.
        assertEquals(Arrays.asList("MVzgCpZf5MQ", "dElEtEd0001", "hTSaoTruc01"), ids(items));
        assertEquals(null, items.get(1).duration);
        assertFromCatalog(items.get(2), true);
        RecyclerView list = withDeleted.recyclerView;
        // A measure spec of 0 is unspecified; the 4000 px layout binds row 2 so its stats text can
        // be read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        assertEquals("654,3K likes \u2022 123,4M views", ((TextView) list.findViewHolderForAdapterPosition(2)
                .itemView.findViewById(R.id.text_stats)).getText().toString());

        // The JSON-array endpoint serves the playlist in pages of ten.
        useKeys(arrayEndpoint());
        DroidTabView2 view = new DroidTabView2(activity, playlists.getJSONObject(0).getString("id"));
        items = shown(view);
        // The first page holds ten ids; fetchItems returns the rest of the playlist, which fits
        // one more page.
        assertEquals(expected.subList(0, 10), ids(items));
        assertEquals(expected.subList(10, expected.size()), ids(view.fetchItems()));
    }

    @Test
    public void httpUrlKeyCachesThePageWithoutTheBlackList() throws Exception {
        useKeys(arrayEndpoint());
        // The first start fetches and caches the page; the second, within 12 hours, reads the cache.
        for (int start = 0; start < 2; start++) {
            List<FeedItem> items = shown(new DroidTabView(activity, "karaoke tone nam"));
            assertEquals(9, items.size());
            for (FeedItem item : items) assertFalse(item.title, item.title.contains("Lạc Trôi"));
        }
    }

    @Test
    public void fallbackFeedListsPlayableSongsAndPages() throws Exception {
        // No keys, so only the fallback feed remains.
        useKeys("");
        // "đêm" finds two songs; the live one is not playable.
        List<FeedItem> items = shown(new DroidTabView(activity, "đêm"));
        // Only the song that isn't live is listed.
        assertEquals(1, items.size());
        assertEquals("Karaoke Đêm Trăng Bên Hồ - Bolero Song Ca", items.get(0).title);
        assertFromCatalog(items.get(0), false);

        DroidTabView view = new DroidTabView(activity, "karaoke");
        List<FeedItem> first = shown(view);
        // The feed pages by ten; a second fetch gives ten more, and together they make 20 distinct
        // ids.
        assertEquals(10, first.size());
        assertTrue(view.hasMoreContent());
        List<FeedItem> second = view.fetchItems();
        assertEquals(10, second.size());
        HashSet<String> all = new HashSet<>(ids(first));
        all.addAll(ids(second));
        assertEquals(20, all.size());
    }

    @Test
    public void freshCachedPageIsReadUnlessRefreshedOr12HoursOld() throws Exception {
        useKeys(arrayEndpoint());
        // The page id is the hash of the search URL the view is expected to build for this query,
        // so the cached page below is the one it looks up.
        String pageId = StringUtils.hash(YoutubeApi.searchUrl("karaoke+bolero", "", arrayEndpoint()));
        FeedItem cached = new FeedItem();
        cached.videoId = "cachedSong1";
        cached.title = "Karaoke Cached";
        ArrayList<FeedItem> page = new ArrayList<>();
        page.add(cached);
        FavoriteDatabase.getInstance(activity).addCacheList(page, pageId);

        // 43,200,000 ms is 12 hours; adding 60,000 ms stamps the page one minute short of expiry,
        // so the view shows the single cached song.
        CacheIdStore.putCacheTime(activity, pageId, System.currentTimeMillis() - 43200000L + 60000L);
        DroidTabView view = new DroidTabView(activity, "karaoke bolero");
        List<FeedItem> shownItems = shown(view);
        assertEquals(ids(page), ids(shownItems));
        // Pull to refresh skips the fresh cache and reloads page one from the server.
        view.onRefresh();
        // Polls up to 20 s while the view's refreshing flag is set.
        long end = System.currentTimeMillis() + 20000;
        while (view.refreshing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The same list now holds the five fetched songs in place of the cached one.
        assertEquals(5, shownItems.size());

        FavoriteDatabase.getInstance(activity).deleteCacheById(pageId);
        FavoriteDatabase.getInstance(activity).addCacheList(page, pageId);
        // Exactly 12 hours old counts as expired, so the view fetches from the server.
        CacheIdStore.putCacheTime(activity, pageId, System.currentTimeMillis() - 43200000L);
        List<FeedItem> fetched = shown(new DroidTabView(activity, "karaoke bolero"));
        assertEquals(5, fetched.size());
        // The fetched page replaced the cached one.
        assertEquals(ids(fetched), ids(FavoriteDatabase.getInstance(activity).getCache(pageId)));
    }

    @Test
    public void nextPageTokensDecideWhetherMoreSongsLoad() throws Exception {
        useKeys("local-key-1");
        // One page only: no token, no more content.
        DroidTabView single = new DroidTabView(activity, "karaoke bolero");
        assertEquals(5, shown(single).size());
        assertFalse(single.hasMoreContent());

        DroidTabView view = new DroidTabView(activity, "karaoke");
        List<FeedItem> items = shown(view);
        // The Data API path gives twenty per page, and the last item carries the token for the
        // next request.
        assertEquals(20, items.size());
        assertTrue(view.hasMoreContent());
        assertEquals(items.get(19).nextPageToken, view.continuationToken);
        // A scroll to the end loads the page after it: the next twenty catalog hits, less the
        // black-listed one.
        RecyclerView list = view.recyclerView;
        // A fixed 480 by 800 size so fewer than twenty rows fit and the list can scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Jumps past the end, then scrolls one pixel back and stops, so both scroll and
        // scroll-state callbacks fire at the bottom.
        list.scrollBy(0, 100000);
        list.smoothScrollBy(0, -1);
        list.stopScroll();
        long end = System.currentTimeMillis() + 20000;
        // 20 from page one plus 19 from page two (twenty hits less the black-listed one).
        while (items.size() < 39 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Counted as a set, so a repeated id also fails the check.
        assertEquals(39, new HashSet<>(ids(items)).size());
    }

    @Test
    public void failedOrEmptySourcesFallThroughToTheNext() throws Exception {
        // A key the server refuses (HTTP 400): the next key lists the songs.
        useKeys("bad-key,local-key-1");
        // The server refuses the first key with HTTP 400; the second still lists five.
        assertEquals(5, shown(new DroidTabView(activity, "karaoke bolero")).size());

        // Refused everywhere: the feed lists them.
        useKeys("bad-key");
        DroidTabView view = new DroidTabView(activity, "karaoke bolero");
        assertEquals(5, shown(view).size());
        // feedPage 1 shows the fallback feed served the first page.
        assertEquals(1, view.feedPage);

        // The JSON-array endpoint's page after the last is empty: the feed continues.
        useKeys(arrayEndpoint());
        view = new DroidTabView(activity, "karaoke bolero");
        assertEquals(5, shown(view).size());
        // searchPage 1 and feedPage 0: the endpoint gave page one and the feed hasn't been asked
        // yet.
        assertEquals(1, view.searchPage);
        assertEquals(0, view.feedPage);
        // The endpoint's empty next page hands over to the feed, which gives five songs from its
        // first page.
        assertEquals(5, view.fetchItems().size());
        assertEquals(1, view.feedPage);

        // Nothing matches anywhere: the retry button.
        assertEquals(null, shown(new DroidTabView(activity, "không có bài này")));
    }
}
