/*
 * Tests the search order setting from end to end. The main screen opens settings for a result, and
 * the test picks an order from the list preference's dialog. The settings result is handed back by
 * hand, and a new search must come back from the local server in that order. A second test checks
 * the default the static getter returns with and without a context.
 */
package vn.tormeto.app.vietkaraoke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.tormeto.app.vietkaraoke.activity.MainScreenTest.waitFor;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import localserver.LocalServer;
import unnamed.SettingsFragment;

import vn.tormeto.app.vietkaraoke.R;

/** Settings: the search order the song lists send. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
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

    @Test
    public void choosingDateOrdersTheNextListByDate() throws Exception {
        DrawerActivity main = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        main.getMenuView().getMenu().performIdentifierAction(R.id.menu_btn_settings, 0);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request code 10, shared with the search screen's start.
        assertEquals(10, started.requestCode);
        DroidPreferenceActivity settings = Robolectric.buildActivity(DroidPreferenceActivity.class, started.intent).setup().get();

        // The settings fragment sits in the activity's content view.
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.content);
        ListPreference order = fragment.findPreference("pref_search_order");
        assertEquals("relevance", order.getValue());
        order.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Entry 1 of the order list; the getter then reads "date", so that entry is expected to
        // map to that value.
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("date", DroidPreferenceActivity.getSearchOrder(settings));

        settings.onBackPressed();
        // Back may finish after a delay, so the test polls for finishing.
        waitFor(() -> settings.isFinishing() ? true : null);
        // Leaving settings returns OK, so the main screen restarts its tabs with the new order.
        shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), null);
        // The main screen finishes and starts a fresh copy of itself.
        assertTrue(main.isFinishing());
        assertEquals(DrawerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The newest bolero song comes first (by relevance the catalog's first one would).
        DroidSearchActivity search = SearchScreenTest.openSearch("bolero");
        // Fails if the chosen order isn't sent with the search, since relevance would lead with a
        // different song.
        assertEquals("Karaoke Ánh Đèn Sân Ga - Bolero Tone Nam", SearchScreenTest.songsOf(search).getItem(0).title);
    }

    @Test
    public void searchOrderDefaultsToRelevance() {
        // Without a context the getter falls back to relevance instead of failing.
        assertEquals("relevance", DroidPreferenceActivity.getSearchOrder(null));
        assertEquals("relevance", DroidPreferenceActivity.getSearchOrder(RuntimeEnvironment.getApplication()));
    }
}
