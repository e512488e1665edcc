/*
 * Tests AdManager's house interstitial: loading from the LocalServer, showing by starting
 * MAdActivity, and the order of callbacks through the countdown, a click and the close. The
 * recorder appends each callback's name to events, and every test compares that list in full.
 * setUp also sets https proxy properties to a port that was bound and then released. Those
 * properties apply to the whole JVM, so tearDown clears them.
 */
package androidx.appsupport.madnetwork.ads;

import static androidx.appsupport.madnetwork.ads.MadBannerTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;
import unnamed.ConfigResolver;
import unnamed.R;

/** House interstitials: AdManager loads from the local server and shows MAdActivity. */
@RunWith(RobolectricTestRunner.class)
public class MadInterstitialTest {
    private LocalServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * A single recorder shared by the tests; the message of each error is kept so the failure
     * reason can be checked.
     */
    private final AdCallback recorder = new AdCallback() {
        @Override public void onAdLoaded() { events.add("loaded"); }
        @Override public void onImpression() { events.add("impression"); }
        @Override public void onClick() { events.add("click"); }
        @Override public void onClosed() { events.add("closed"); }
        @Override public void onLoadError(String message) { events.add("loadError: " + message); }
        @Override public void onShowError(String message) { events.add("showError: " + message); }
    };

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalServer.pointAppAt(activity, server.baseUrl());
        // AdManager checks the ad's store page over https; a proxy on a closed local port makes
        // that check fail at once on this machine (a failed check keeps the ad).
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
    }

    @After
    public void tearDown() {
        // Cleared so that later tests in the same JVM do not route https through the dead proxy.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.stop();
    }

    @Test
    public void loadedAdShowsWithCountdownClickAndClose() throws Exception {
        AdManager manager = new AdManager(activity);
        manager.setCallback(recorder);
        manager.load();
        waitUntil(() -> !events.isEmpty());
        // A successful load reports loaded and nothing else.
        assertEquals(Arrays.asList("loaded"), events);
        assertTrue(manager.isLoaded());

        manager.show();
        // Robolectric records the start but does not launch the activity, so the test builds
        // MAdActivity itself from the captured intent.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MAdActivity.class.getName(), intent.getComponent().getClassName());
        MAdActivity ad = Robolectric.buildActivity(MAdActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first ad of the live list (the server leaves out the asking app's own ad).
        assertEquals("Piano Lessons", ((TextView) ad.findViewById(R.id.mad_ad_title)).getText().toString());

        TextView skip = ad.findViewById(R.id.mad_skip_ad);
        View back = ad.findViewById(R.id.mad_back);
        // The countdown starts at 3 with the back button hidden.
        assertEquals("3", skip.getText().toString());
        assertEquals(View.GONE, back.getVisibility());
        // Back is tapped while hidden, and the isFinishing check below shows this does not close
        // the ad.
        back.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds later the countdown reads 1: 3 at start, 1 after 2 s, and gone after the
        // third second.
        assertEquals("1", skip.getText().toString());
        assertFalse(ad.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());

        // Tapping get-app opens the ad's link and reports a click without closing the ad.
        ad.findViewById(R.id.mad_get_app).performClick();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=org.houseads.sample.pianotiles", opened.getDataString());
        // Now that back is visible, tapping it closes the ad, and closed is reported after
        // impression and click.
        back.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isFinishing());
        assertEquals(Arrays.asList("loaded", "impression", "click", "closed"), events);
        // Each load shows once.
        assertFalse(manager.isLoaded());
    }

    @Test
    public void failedLoadAndShowReachTheCallback() throws Exception {
        AdManager manager = new AdManager(activity);
        manager.setCallback(recorder);
        manager.show();
        // Showing without a load reports the show error and then closed, both within the call,
        // since no wait comes before the check.
        assertEquals(Arrays.asList("showError: The Ad is not loaded", "closed"), events);

        events.clear();
        // The server does not serve this path, so the list request fails and the load reports an
        // internal error.
        ConfigResolver.putString(activity, "MAD_LIST_URL", server.baseUrl() + "/mad/missing");
        manager.load();
        waitUntil(() -> !events.isEmpty());
        assertEquals(Arrays.asList("loadError: Internal error"), events);
    }
}
