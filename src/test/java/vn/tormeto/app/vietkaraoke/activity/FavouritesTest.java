/*
 * Checks the favourites round trip on the main DrawerActivity against a local server started for
 * each test. A row's popup menu adds a song, the favourites tab later lists it, and the same menu
 * deletes it again. The songs field holds the first tab's list and must be set before openMenu is
 * called, because openMenu lays out that list and opens one of its rows' menus. choose checks the
 * first menu entry, clicks it and returns the resulting toast; the polling and search helpers come
 * from MainScreenTest.
 */
package vn.tormeto.app.vietkaraoke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static vn.tormeto.app.vietkaraoke.activity.MainScreenTest.find;
import static vn.tormeto.app.vietkaraoke.activity.MainScreenTest.findList;
import static vn.tormeto.app.vietkaraoke.activity.MainScreenTest.waitFor;

import android.os.Looper;
import android.view.MenuItem;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import localserver.LocalServer;
import unnamed.FavoriteDatabase;
import unnamed.FeedItem;
import unnamed.PostListAdapter;

import vn.tormeto.app.vietkaraoke.R;
import vn.tormeto.app.vietkaraoke.tabview.DroidFavTabView;

/** Favourites: a song's menu adds or deletes it; the favourites tab reloads on the broadcast. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    private LocalServer server;
    private RecyclerView songs;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and the app's settings are rewritten to its URL before
        // any activity is built; tearDown stops the server.
        server = LocalServer.start();
        LocalServer.pointAppAt(RuntimeEnvironment.getApplication(), server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the song's menu and returns the popup's list of items. */
    private ListView openMenu(int position) {
        // A manual measure and a 4000-pixel-tall layout make the RecyclerView bind view holders
        // for the leading rows; without them findViewHolderForAdapterPosition would give null.
        songs.measure(0, 0);
        songs.layout(0, 0, 480, 4000);
        songs.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.menu_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is its own window and the most recently added one, so the last window view is
        // the one searched for the menu's ListView.
        ArrayList<android.view.View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return find(windows.get(windows.size() - 1), ListView.class);
    }

    private static String choose(ListView menu, String expectedItem) {
        // Only position 0 is checked and clicked, and its title depends on whether the song is
        // already a favourite.
        assertEquals(expectedItem, ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
        menu.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addedSongsShowInTheFavouritesTabAndCanBeDeleted() throws Exception {
        DrawerActivity main = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // waitFor keeps idling the looper until the first tab's song list exists.
        songs = waitFor(() -> findList(main.findViewById(R.id.content_container)));
        PostListAdapter adapter = (PostListAdapter) songs.getAdapter();
        FeedItem first = adapter.getItem(0);
        FeedItem second = adapter.getItem(1);

        assertEquals("Added to favourites", choose(openMenu(0), "Add to favourites"));
        assertEquals("Added to favourites", choose(openMenu(1), "Add to favourites"));

        DroidFavTabView favourites = find(main.findViewById(R.id.content_container), DroidFavTabView.class);
        RecyclerView favList = waitFor(() -> findList(favourites));
        // The tab reloads asynchronously, so its item count is polled; mapping false to null keeps
        // waitFor waiting.
        waitFor(() -> favList.getAdapter().getItemCount() == 2 ? true : null);
        ArrayList<String> ids = new ArrayList<>();
        for (FeedItem item : ((PostListAdapter) favList.getAdapter()).getItems()) ids.add(item.videoId);
        assertEquals(2, ids.size());
        assertEquals(true, ids.contains(first.videoId) && ids.contains(second.videoId));

        // A favourite's menu offers delete.
        assertEquals("Deleted from favourites", choose(openMenu(0), "Delete from favourites"));
        // Row 0 of the main list is the first song, which is now a favourite, so its menu offered
        // delete. The database must reflect the deletion right after the click, while the tab's
        // list catches up later.
        assertFalse(FavoriteDatabase.getInstance(main).isFavorite(first.videoId));
        assertEquals(1, FavoriteDatabase.getInstance(main).getFavorites().size());
        // The favourites tab reloads without it.
        RecyclerView reloaded = waitFor(() -> {
            RecyclerView list = findList(favourites);
            return list != null && list.getAdapter().getItemCount() == 1 ? list : null;
        });
        assertEquals(second.videoId, ((PostListAdapter) reloaded.getAdapter()).getItem(0).videoId);
    }
}
