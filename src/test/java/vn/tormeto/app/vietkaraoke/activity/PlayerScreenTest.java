/*
 * Drives Droid2PlayerActivity, the song player, with a local server for each test and ADM as the
 * only interstitial source. It also provides helpers that MainScreenTest and RecordingTest reuse.
 * The player gets its songs from the static setPlaylist list or from a tap on the main screen. Its
 * YouTube WebView never loads a real page, so ready() fires the bridge's API-ready and ready
 * callbacks before any video call is made. lastLoaded then reads the javascript: URL the player
 * loaded last, which is how each test checks which video plays, from what position and whether it
 * autoplays.
 */
package vn.tormeto.app.vietkaraoke.activity;

import static vn.tormeto.app.vietkaraoke.activity.MainScreenTest.find;
import static vn.tormeto.app.vietkaraoke.activity.MainScreenTest.findList;
import static vn.tormeto.app.vietkaraoke.activity.MainScreenTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;

import localserver.LocalServer;
import unnamed.ConfigResolver;
import unnamed.FeedItem;
import unnamed.PostListAdapter;
import vn.tormeto.app.vietkaraoke.R;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        LocalServer.pointAppAt(RuntimeEnvironment.getApplication(), server.baseUrl());
        // Interstitials from AdMob only (no fill): the ad chances let every tap through.
        ConfigResolver.putString(RuntimeEnvironment.getApplication(), "INTERS_AD_PRIORITY", "ADM");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds n minimal items with numbered ids and titles: songs(2) gives video0 with Song 0 and
     * video1 with Song 1, and n of 0 gives an empty list.
     */
    static ArrayList<FeedItem> songs(int n) {
        ArrayList<FeedItem> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            FeedItem item = new FeedItem();
            item.videoId = "video" + i;
            item.title = "Song " + i;
            list.add(item);
        }
        return list;
    }

    static String lastLoaded(WebView web) {
        // Idles first so that a load posted to the main looper has run before the last URL is
        // read.
        ShadowLooper.idleMainLooper();
        return shadowOf(web).getLastLoadedUrl();
    }

    static int background(View row) {
        Drawable d = row.getBackground();
        // A row with a background that is not a plain colour, or with no background, reads as 0;
        // the tests treat any non-zero colour as the highlight.
        return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : 0;
    }

    /** Taps the song on the main screen's first list and opens the player that the tap starts. */
    static Droid2PlayerActivity tapSong(DrawerActivity main, int position) throws InterruptedException {
        RecyclerView songList = waitFor(() -> findList(main.findViewById(R.id.content_container)));
        // Lays the list out tall enough to bind holders for the first rows before clicking one, as
        // FavouritesTest does.
        songList.measure(0, 0);
        songList.layout(0, 0, 480, 4000);
        songList.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Droid2PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The player is built from the started intent so it receives whatever the tap put into it.
        return Robolectric.buildActivity(Droid2PlayerActivity.class, intent).setup().get();
    }

    /** Plays the YouTube page's part: the iframe API is loaded and the player is ready. */
    static WebView ready(Droid2PlayerActivity player) {
        WebView web = find(player.findViewById(R.id.youtube_player_view), WebView.class);
        // The bridge is the JavaScript interface the player view registered on its WebView. Its
        // two callbacks are sent API-ready first, then player-ready.
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        return web;
    }

    @Test
    public void playsTheTappedSongAndSwitchesFromThePlaylist() throws Exception {
        // A song tap on the main screen's first tab opens the player with that tab's songs.
        DrawerActivity main = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        Droid2PlayerActivity player = tapSong(main, 1);
        // The expected ids come from the main list's adapter, so the check does not depend on
        // which songs the server returns.
        ArrayList<FeedItem> items = ((PostListAdapter) findList(main.findViewById(R.id.content_container)).getAdapter()).getItems();
        WebView web = ready(player);
        assertEquals("javascript:loadVideo('" + items.get(1).videoId + "', 0.0)", lastLoaded(web));

        // Playlist page: lists the songs with the current one highlighted.
        ViewPager pager = player.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        RecyclerView list = null;
        // The playlist page may not exist right after setCurrentItem, so it is polled up to 200
        // times at 10 ms each, and the loop ends once the list has rows.
        for (int i = 0; i < 200 && (list == null || list.getChildCount() == 0); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            list = find(pager, RecyclerView.class);
        }
        assertNotNull(list);
        assertEquals(items.size(), list.getAdapter().getItemCount());
        // Row 1, the song playing, has a colour background and row 2 has none. Clicking row 2
        // loads that song and moves the highlight to it.
        assertNotEquals(0, background(list.findViewHolderForAdapterPosition(1).itemView));
        assertEquals(0, background(list.findViewHolderForAdapterPosition(2).itemView));

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("javascript:loadVideo('" + items.get(2).videoId + "', 0.0)", lastLoaded(web));
        assertNotEquals(0, background(list.findViewHolderForAdapterPosition(2).itemView));
        assertEquals(0, background(list.findViewHolderForAdapterPosition(1).itemView));

        // "plus" opens the recordings after the interstitial chance (the ad stand-ins never fill).
        player.findViewById(R.id.plus).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(RecordActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        // The player's own full-screen button turns the screen; Close leaves full screen first.
        YouTubePlayerView playerView = player.findViewById(R.id.youtube_player_view);
        playerView.findViewById(R.id.fullscreen_button).performClick();
        // Full screen changes the requested orientation to landscape and sets the window's
        // FLAG_FULLSCREEN bit.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The close view leaves full screen and restores portrait without finishing the player;
        // only the later back press finishes it.
        player.findViewById(R.id.full_screen_view).performClick();
        assertFalse(playerView.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isFinishing());
    }

    @Test
    public void withoutASongListThePlayerCloses() throws Exception {
        // As in a process that was never handed a list (setPlaylist ignores empty ones).
        Field shared = Droid2PlayerActivity.class.getDeclaredField("sharedSongs");
        shared.setAccessible(true);
        ((ArrayList<?>) shared.get(null)).clear();
        Droid2PlayerActivity.setPlaylist(new ArrayList<>(), 0);
        assertTrue(Robolectric.buildActivity(Droid2PlayerActivity.class).setup().get().isFinishing());
    }

    @Test
    public void anOutOfRangeIndexStartsAtTheFirstSong() throws Exception {
        // Index 5 is past the end of the two-song list, so the player starts at index 0 and loads
        // video0.
        Droid2PlayerActivity.setPlaylist(songs(2), 5);
        Droid2PlayerActivity player = Robolectric.buildActivity(Droid2PlayerActivity.class).setup().get();
        assertFalse(player.isFinishing());
        assertEquals("javascript:loadVideo('video0', 0.0)", lastLoaded(ready(player)));
    }
}
