package vn.tormeto.app.vietkaraoke.activity;

import static vn.tormeto.app.vietkaraoke.activity.MainScreenTest.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;

import unnamed.FeedItem;
import vn.tormeto.app.vietkaraoke.R;
import vn.tormeto.app.vietkaraoke.tabview.AbstractTabView;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    /** A song list tab, used only for its openPlayer. */
    static class Tab extends AbstractTabView<FeedItem> {
        Tab(Activity a) { super(a); }
        @Override protected ArrayList<FeedItem> fetchItems() { return null; }
        void open(int position, ArrayList<FeedItem> items) { openPlayer(position, items); }
    }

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

    /** Opens the player the way a song list does: openPlayer, then the intent it started. */
    static Droid2PlayerActivity openFromTab(int position, ArrayList<FeedItem> items) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new Tab(host).open(position, items);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Droid2PlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Droid2PlayerActivity.class, intent).setup().get();
    }

    static String lastLoaded(WebView web) {
        ShadowLooper.idleMainLooper();
        return shadowOf(web).getLastLoadedUrl();
    }

    static int background(View row) {
        Drawable d = row.getBackground();
        return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : 0;
    }

    @Test
    public void playsTheTappedSongAndSwitchesFromThePlaylist() throws Exception {
        Droid2PlayerActivity player = openFromTab(1, songs(3));
        WebView web = find(player.findViewById(R.id.youtube_player_view), WebView.class);
        // The YouTube page's part: the iframe API is loaded and the player is ready.
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        assertEquals("javascript:loadVideo('video1', 0.0)", lastLoaded(web));

        // Playlist page: lists the songs with the current one highlighted.
        ViewPager pager = player.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        RecyclerView list = null;
        for (int i = 0; i < 200 && (list == null || list.getChildCount() == 0); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            list = find(pager, RecyclerView.class);
        }
        assertNotNull(list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertNotEquals(0, background(list.findViewHolderForAdapterPosition(1).itemView));
        assertEquals(0, background(list.findViewHolderForAdapterPosition(2).itemView));

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("javascript:loadVideo('video2', 0.0)", lastLoaded(web));
        assertNotEquals(0, background(list.findViewHolderForAdapterPosition(2).itemView));
        assertEquals(0, background(list.findViewHolderForAdapterPosition(1).itemView));

        // "plus" opens the recordings after the interstitial chance (the ad stand-ins never fill).
        player.findViewById(R.id.plus).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(RecordActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        // Full screen turns the screen; back leaves full screen first, then closes the player.
        YouTubePlayerView playerView = player.findViewById(R.id.youtube_player_view);
        playerView.enterFullScreen();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.onBackPressed();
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
        Droid2PlayerActivity.setPlaylist(songs(2), 5);
        Droid2PlayerActivity player = Robolectric.buildActivity(Droid2PlayerActivity.class).setup().get();
        assertFalse(player.isFinishing());
        WebView web = find(player.findViewById(R.id.youtube_player_view), WebView.class);
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        assertEquals("javascript:loadVideo('video0', 0.0)", lastLoaded(web));
    }
}
