/*
 * Tests the song search screen against a local HTTP server that the app is pointed at before each
 * test. openSearch uses the main screen's find item to type a query into the overlay search box.
 * It captures the intent the main screen starts for a result and builds the search activity from
 * it. songsOf waits for the song list and returns its adapter. The settings test reuses both
 * helpers, so it depends on this path. Config values written through ConfigResolver choose the
 * interstitial source and the black list.
 */
package vn.tormeto.app.vietkaraoke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.tormeto.app.vietkaraoke.activity.MainScreenTest.findList;
import static vn.tormeto.app.vietkaraoke.activity.MainScreenTest.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import localserver.LocalServer;
import unnamed.ConfigResolver;
import unnamed.FeedItem;
import unnamed.PostListAdapter;

import vn.tormeto.app.vietkaraoke.R;

/** The search screen, opened from the find item of the base screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test; pointing the application at its base URL sends the screens'
        // network calls to it.
        server = LocalServer.start();
        LocalServer.pointAppAt(RuntimeEnvironment.getApplication(), server.baseUrl());
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, once per test.
        server.stop();
    }

    static DroidSearchActivity openSearch(String query) {
        DrawerActivity main = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // Performs the find action straight on the menu, with no visible menu; the overlay with
        // the search box is expected to show.
        main.getMenuView().getMenu().performIdentifierAction(R.id.menu_btn_find, 0);
        assertTrue(main.isOverlayShown());
        EditText box = main.findViewById(R.id.search_box);
        box.setText(query);
        // The search IME action submits the query, as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Search is started for a result with request code 10, the same code the settings test
        // checks for its screen.
        assertEquals(10, started.requestCode);
        // Robolectric doesn't launch started activities, so the captured intent builds the search
        // screen by hand.
        return Robolectric.buildActivity(DroidSearchActivity.class, started.intent).setup().get();
    }

    static PostListAdapter songsOf(Activity activity) throws InterruptedException {
        // waitFor polls until findList finds a list under the content container.
        RecyclerView list = waitFor(() -> findList(activity.findViewById(R.id.content_container)));
        return (PostListAdapter) list.getAdapter();
    }

    @Test
    public void findItemOpensTheSearchScreenWithMatchingSongs() throws Exception {
        // Interstitials from AdMob only (no fill): the chance at back has no house ad to show.
        ConfigResolver.putString(RuntimeEnvironment.getApplication(), "INTERS_AD_PRIORITY", "ADM");
        DroidSearchActivity search = openSearch("bolero");
        assertEquals("bolero", search.getSupportActionBar().getTitle().toString());
        PostListAdapter songs = songsOf(search);
        // Five catalog songs match "bolero"; each title must contain it capitalised.
        assertEquals(5, songs.getItemCount());
        for (FeedItem song : songs.getItems()) {
            assertTrue(song.title, song.title.contains("Bolero"));
        }

        // Back, after the interstitial chance, returns OK.
        search.onBackPressed();
        // The interstitial step runs before finishing, so the test polls rather than checking at
        // once.
        waitFor(() -> search.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
    }

    @Test
    public void aChildReturningOkClosesTheSearchScreenToo() throws Exception {
        DroidSearchActivity search = openSearch("bolero");
        // Opens the tab manager from the search screen's menu, also started for a result.
        search.getMenuView().getMenu().performIdentifierAction(R.id.menu_btn_download_lyric, 0);
        Intent tabManager = shadowOf(search).getNextStartedActivityForResult().intent;
        // Feeding RESULT_OK back is expected to finish search and pass OK up to its caller.
        shadowOf(search).receiveResult(tabManager, Activity.RESULT_OK, null);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
    }

    private static String titlesOf(Activity activity) throws InterruptedException {
        StringBuilder titles = new StringBuilder();
        // Joins the titles into one string so a contains check can find a title anywhere in the
        // list.
        for (FeedItem song : songsOf(activity).getItems()) titles.append(song.title).append('\n');
        return titles.toString();
    }

    @Test
    public void aConfiguredBlackListReplacesTheBuiltInOne() throws Exception {
        // The built-in list would leave out "Lạc Trôi".
        ConfigResolver.putString(RuntimeEnvironment.getApplication(), "BLACK_LIST", "bolero,song ca");
        // With "bolero,song ca" configured, bolero titles drop out while titles the built-in list
        // filtered now show.
        String titles = titlesOf(openSearch("tone"));
        assertTrue(titles.contains("Lạc Trôi"));
        assertTrue(titles.contains("Tone Nữ"));
        assertFalse(titles.contains("Bolero"));
    }

    @Test
    public void sharedTextOpensTheSearchScreen() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "bolero");
        // Resolving through the package manager checks the manifest: the search activity must
        // accept plain-text shares and be exported so other apps can start it.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(share, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertEquals(DroidSearchActivity.class.getName(), target.name);
        assertTrue(target.exported);
        // setClassName makes the intent explicit for building the activity, keeping its send
        // action and text.
        DroidSearchActivity search = Robolectric.buildActivity(DroidSearchActivity.class,
                share.setClassName(target.packageName, target.name)).setup().get();
        assertEquals("bolero", search.getSupportActionBar().getTitle().toString());
        // The shared text runs the same search as typing it, giving five songs.
        assertEquals(5, songsOf(search).getItemCount());
    }

    @Test
    public void withoutAQueryTheScreenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DroidSearchActivity.class).setAction(Intent.ACTION_SEARCH);
        // An ACTION_SEARCH intent with no query is expected to finish the screen during setup.
        assertTrue(Robolectric.buildActivity(DroidSearchActivity.class, intent).setup().get().isFinishing());
    }
}
