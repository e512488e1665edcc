/*
 * Exercises the main DrawerActivity against a local server that is started before each test and
 * stopped after it. The tests cover the tab bar built from the stored tab list, the first tab's
 * song page, the back-press sequence and the interstitial shown on a song tap. The class also
 * holds the static helpers waitFor, find and findList, which FavouritesTest and PlayerScreenTest
 * import, so all three classes share their behaviour. waitFor is how these tests let background
 * loading finish: it advances the main looper and sleeps in turns until a supplier gives a value.
 */
package vn.tormeto.app.vietkaraoke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appsupport.madnetwork.ads.MAdActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.Supplier;

import localserver.LocalServer;
import unnamed.ConfigResolver;
import unnamed.FeedItem;
import unnamed.InterstitialAdManager;
import unnamed.PostListAdapter;

import vn.tormeto.app.vietkaraoke.R;

/** The main screen: the tab list's checked tabs, each a list of songs from the local server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        LocalServer.pointAppAt(RuntimeEnvironment.getApplication(), server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Idles the main looper until the supplier gives a non-null value. */
    static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        // Twenty seconds of wall time, not looper time, bound the wait; once past that, the next
        // null result fails the test.
        long end = System.currentTimeMillis() + 20000;
        T v;
        // A Boolean condition is adapted by returning null for false, as the tap tests do. The
        // first non-null value is returned, so the caller gets the found object directly.
        while ((v = value.get()) == null) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Each pass advances 50 ms of main-looper time so posted callbacks and delayed
            // messages run, then sleeps 20 ms of real time so worker threads can deliver their
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return v;
    }

    /** The first view of the type in the tree under view, or null. */
    static <T> T find(View view, Class<T> type) {
        // The root itself counts as a match, and children are searched depth-first in index order,
        // so the first match in layout order is returned. A null view matches nothing and gives
        // null.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static RecyclerView findList(View view) {
        return find(view, RecyclerView.class);
    }

    @Test
    public void showsTheCheckedTabsAndAPageOfSongs() throws Exception {
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // tabs_vi.txt has six entries, one of them unchecked.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Dân Ca", tabs.getTabAt(0).getText().toString());
        assertEquals("Yêu Thích", tabs.getTabAt(4).getText().toString());

        // The first page searches "dân ca": every song it lists is a folk song.
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.content_container)).getChildAt(0);
        // The page is the content container's first child, and its list sits under the page's own
        // first child. The list may not exist yet, so it is polled.
        RecyclerView list = waitFor(() -> findList(page.getChildAt(0)));
        PostListAdapter adapter = (PostListAdapter) list.getAdapter();
        assertTrue(adapter.getItemCount() > 1);
        for (FeedItem item : adapter.getItems()) {
            // The title doubles as the failure message, so a stray song is named in the report.
            assertTrue(item.title, item.title.contains("Dân Ca"));
        }
    }

    @Test
    public void playlistTabFileOpensSongsCuedWithoutAutoplay() throws Exception {
        // Both settings are written before the activity is built so that the new activity sees
        // them. TAB_PLAYLIST switches to a tab set of three tabs headed by a different title, and
        // ADM as the only interstitial source lets the song tap go straight to the player.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config", 0).edit().putBoolean("TAB_PLAYLIST", true).apply();
        ConfigResolver.putString(RuntimeEnvironment.getApplication(), "INTERS_AD_PRIORITY", "ADM");
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Dân Ca Ba Miền", tabs.getTabAt(0).getText().toString());

        Droid2PlayerActivity player = PlayerScreenTest.tapSong(activity, 0);
        // A song from this tab is expected as a cueVideo call at 0.0 seconds, where a tap on the
        // default tab gives loadVideo.
        assertEquals("javascript:cueVideo('YK0fFWqcajQ', 0.0)", PlayerScreenTest.lastLoaded(PlayerScreenTest.ready(player)));
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeLeaving() throws Exception {
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        assertTrue(activity.isDrawerOpen());
        activity.onBackPressed();
        // The drawer slides shut as it is drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Each pass advances one 16 ms frame and draws the decor view, which steps the drawer's
        // closing animation; 100 frames bound the wait. The activity must not finish on this first
        // press.
        for (int i = 0; i < 100 && activity.isDrawerOpen(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertFalse(activity.isDrawerOpen());
        assertFalse(activity.isFinishing());

        // With the drawer shut, the second press shows a confirmation dialog, and its positive
        // button finishes the activity once the looper idles.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void songTapAtTheAdChanceShowsAHouseAdThenThePlayer() throws Exception {
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.content_container)).getChildAt(0);
        RecyclerView list = waitFor(() -> findList(page.getChildAt(0)));
        // Nothing stored: the interstitial order is the default one, whose stand-ins don't fill
        // and whose house ad loads from the local server.
        waitFor(() -> ((InterstitialAdManager) InterstitialAdManager.getInstance(activity)).hasLoadedAd() ? true : null);

        // A tap that misses the chance (canShowAt) opens the player; the fifth miss in a row hits.
        Intent started;
        int taps = 0;
        // The loop stops at the first tap whose started activity is not the player, or after six
        // taps. For example, if the fifth tap hits, taps ends at 5 and started holds the ad's
        // intent.
        do {
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        } while (++taps < 6 && started.getComponent().getClassName().equals(Droid2PlayerActivity.class.getName()));
        assertEquals(MAdActivity.class.getName(), started.getComponent().getClassName());
        // The ad activity is built from the captured intent so it receives the same extras; its
        // title comes from the local server's house ad.
        MAdActivity ad = Robolectric.buildActivity(MAdActivity.class, started).setup().get();
        assertEquals("Piano Lessons", ((TextView) ad.findViewById(R.id.mad_ad_title)).getText().toString());

        // Three seconds of looper time pass before the back tap, and the player intent is expected
        // only after the ad finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ad.findViewById(R.id.mad_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isFinishing());
        assertEquals(Droid2PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
