/*
 * Tests the ad layer end to end through an activity built on CleverAdActivity, where no network
 * fills, so each load runs through its priority list and ends in a failure. setUp saves the static
 * AdConfig ids and tearDown writes them back, because several tests overwrite those statics and
 * they outlive a single test. Priority lists are stored through ConfigResolver.putString before
 * the screen is built. idle() drains the main looper so that posted callbacks run before each
 * assertion. Callbacks append to the shared events list, and its order is checked as one string.
 */
package androidx.appsupport.internal.ads.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdCallback;
import unnamed.AdConfig;
import unnamed.AdConfigLoader;
import unnamed.AdLifecycleCallbacks;
import unnamed.AdLoadCallback;
import unnamed.AdNetwork;
import unnamed.AdPriorityManager;
import unnamed.AdShowCallback;
import unnamed.ConfigResolver;
import unnamed.InterstitialAdManager;

/** The ad layer's jobs through a screen on the real base classes, with the SDK stand-ins (no fill). */
@RunWith(RobolectricTestRunner.class)
public class AdLayerJobsTest {

    /**
     * An empty subclass, so the tests exercise CleverAdActivity's ad behaviour unchanged through
     * an activity Robolectric can build.
     */
    public static class Screen extends CleverAdActivity {
    }

    private Context app;
    /**
     * Records callback calls in the order they arrive. JUnit makes a new test instance for each
     * test, so the list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Copies of the AdConfig statics that tests overwrite, taken before each test and written back
     * after it so one test's ids cannot leak into the next.
     */
    private String unityGameId, admobBannerId, fbBannerId, pubBannerId, admobInterstitialId, fbInterstitialId;

    @Before
    public void setUp() throws Exception {
        // This is the application Robolectric made for the test, and its onCreate has already run;
        // the first test reads what that start-up stored.
        app = RuntimeEnvironment.getApplication();
        unityGameId = AdConfig.unityGameId;
        admobBannerId = AdConfig.admobSmartBannerId;
        fbBannerId = AdConfig.fbBannerId;
        pubBannerId = AdConfig.pubBannerId;
        admobInterstitialId = AdConfig.admobInterstitialId;
        fbInterstitialId = AdConfig.fbInterstitialId;
    }

    @After
    public void tearDown() {
        AdConfig.unityGameId = unityGameId;
        AdConfig.admobSmartBannerId = admobBannerId;
        AdConfig.fbBannerId = fbBannerId;
        AdConfig.pubBannerId = pubBannerId;
        AdConfig.admobInterstitialId = admobInterstitialId;
        AdConfig.fbInterstitialId = fbInterstitialId;
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now. Callbacks posted by the ad code wait in
        // Robolectric's looper until this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call returns a fresh callback that writes "failed X" or "finished X" into events, so a
     * separate callback can go to each show call while the combined order stays readable.
     */
    private AdShowCallback recorder() {
        return new AdShowCallback() {
            @Override public void onFailed(AdNetwork network, String message) {
                events.add("failed " + network);
            }

            @Override public void onFinished(AdNetwork network) {
                events.add("finished " + network);
            }
        };
    }

    @Test
    public void appStartSetsUpTheDefaultNetworks() {
        // AdApplication.onCreate ran with nothing stored: the default list includes MAD, whose
        // set-up stores the refresh time.
        assertEquals(600000L, app.getSharedPreferences("mad_timestamps", 0).getLong("timestamp", 0));
    }

    @Test
    public void showWithNothingLoadedReportsTheFailureThenFinishes() {
        // setup() takes the activity through create, start and resume, so the ad code has set
        // itself up before anything is shown.
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        idle();

        screen.showAd(recorder());
        screen.showAdWithPreload(recorder(), true);
        screen.showAdFromNetworks(recorder(), null);
        idle();
        // Six entries, one failed/finished pair for each of the three calls in call order. With
        // nothing loaded, no network is named, so every pair carries NONE and the failure comes
        // before the finish.
        assertEquals("[failed NONE, finished NONE, failed NONE, finished NONE, failed NONE, finished NONE]",
                events.toString());

        // Without a controller the screen is told the same way.
        events.clear();
        screen.adDisplay = null;
        // No idle() runs before the assertion below, so both callbacks arrive within this call
        // itself when adDisplay is null.
        screen.showAd(recorder());
        assertEquals("[failed NONE, finished NONE]", events.toString());

        // Leaving a screen through an interstitial still finishes it.
        screen.finishAfterDelay(0);
        // The looper is drained so that a finish posted by finishAfterDelay, even with a zero
        // delay, has run before isFinishing is checked.
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void interstitialLoadTriesEachListedNetworkInTurn() {
        // Stored before the screen is built, so the interstitial manager works through ADM and
        // then FAN.
        ConfigResolver.putString(app, "INTERS_AD_PRIORITY", "ADM,FAN");
        // The ids are given values that pass the ad-id check; the placeholders left in AdConfig
        // would not be requested at all.
        AdConfig.admobInterstitialId = "ca-app-pub-1/1";
        AdConfig.fbInterstitialId = "123_789";
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        idle();

        final List<String> results = new ArrayList<>();
        InterstitialAdManager.getInstance(screen).loadAd(screen, new AdLoadCallback() {
            @Override public void onAdLoaded(AdNetwork network) {
                results.add("loaded " + network);
            }

            @Override public void onAdFailedToLoad(AdNetwork network, String message) {
                results.add("failed " + network + ": " + message);
            }
        });
        idle();
        // ADM was tried first (no fill), then FAN, the end of the list, whose failure is reported.
        assertEquals(1, results.size());
        // The result is also passed as the assertion message, so a mismatch shows the actual
        // failure text.
        assertTrue(results.get(0), results.get(0).startsWith("failed FAN"));
    }

    @Test
    public void bannerChainRunsToTheEndOfTheNativeList() {
        // Three networks in order, each given a usable id just below, so the chain reaches every
        // one of them.
        ConfigResolver.putString(app, "NATIVE_AD_PRIORITY", "ADM,FAN,DFP");
        AdConfig.admobSmartBannerId = "ca-app-pub-1/2";
        AdConfig.fbBannerId = "123_456";
        AdConfig.pubBannerId = "/1234/banner";
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        final ViewGroup container = new FrameLayout(screen);
        final List<String> results = new ArrayList<>();
        final AdCallback listener = new AdCallback() {
            @Override public void onAdLoaded(AdNetwork network, ViewGroup view, Object ad) {
                results.add("loaded " + network);
            }

            @Override public void onAdFailed(AdNetwork network, ViewGroup view, String message) {
                // getPlacement() is read when the failure arrives, and the assertion shows it then
                // names the unit of the network that failed.
                results.add("failed " + network + " " + getPlacement());
            }
        };

        screen.loadAdWithCallbacks(container, null, listener);
        idle();
        // Only the last network's failure reaches the listener. The ADM and FAN failures pass the
        // load on without calling it, and the placement shown is the pubBannerId set above.
        assertEquals("[failed DFP /1234/banner]", results.toString());
        // A chain that ends in failure leaves no view in the container it was given.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void appStartLoadsTheStoredAdSettingsBeforeTheNetworks() {
        // onCreate below overwrites interstitialMaxClick from the stored settings, and tearDown
        // does not restore this field, so it is saved here and put back in finally.
        int maxClick = AdConfig.interstitialMaxClick;
        try {
            // commit() writes synchronously, so the values are in the store before onCreate reads
            // them.
            app.getSharedPreferences("app_config", 0).edit()
                    .putString("ADMOB_INTERSTITIAL_ID", "ca-app-pub-9/9")
                    .putInt("INTERSTITIAL_MAX_CLICK", 5)
                    .putString("UNITY_GAME_ID", "1234567")
                    .putString("INTERS_AD_PRIORITY", "UNITY")
                    .commit();
            ((AdApplication) app).onCreate();
            // The stored strings and ints replace the AdConfig values when the application starts
            // again.
            assertEquals("ca-app-pub-9/9", AdConfig.admobInterstitialId);
            assertEquals(5, AdConfig.interstitialMaxClick);
            // The stored game id is in place when the listed Unity is set up.
            assertTrue(UnityAds.isInitialized());
            // A key never stored keeps its placeholder, which no loader requests.
            assertFalse(AdConfigLoader.isValidAdId(AdConfig.fbInterstitialId));
        } finally {
            AdConfig.interstitialMaxClick = maxClick;
        }
    }

    @Test
    public void screenPauseAndResumeReachTheAdCallbacksOfTheSameName() {
        // Only create() runs here, so the callback object is in place before start and resume.
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).create();
        controller.get().adLifecycle = new AdLifecycleCallbacks() {
            @Override public void onCreate(Bundle savedInstanceState) { }
            @Override public void onResume() { events.add("resume"); }
            @Override public void onPause() { events.add("pause"); }
            @Override public void onDestroy() { }
            @Override public void onSaveInstanceState(Bundle outState) { }
        };
        // Only onResume and onPause record anything, so the list shows just those two activity
        // steps in the order they happened.
        controller.start().resume().pause();
        assertEquals("[resume, pause]", events.toString());
    }

    @Test
    public void nativeLoadAfterAllNetworksFailedStartsAgainAtTheFirst() {
        // Neither listed network serves natives, so every load fails at the end of the list.
        ConfigResolver.putString(app, "NATIVE_AD_PRIORITY", "DFP,MAD");
        NativeAdRecyclerActivity screen = Robolectric.buildActivity(NativeAdRecyclerActivity.class).setup().get();
        // Reloads the shared AdPriorityManager from the list just stored, because the application
        // read its priorities before this test changed them.
        AdPriorityManager.getInstance().loadNativePriorities(screen);
        NativeAdRecyclerActivity.LoadCallback callback = new NativeAdRecyclerActivity.LoadCallback() {
            @Override public void onAdLoaded() {
                events.add("loaded");
            }

            @Override public void onAdFailed(String message) {
                events.add(message);
            }
        };
        // Neither network serves natives: each load tries DFP, then MAD, whose failure ends it.
        screen.loadAds(screen.getAdDisplay(), 1, null, callback);
        // The second load repeats the first exactly, showing that a chain that failed to its end
        // does not leave the next load past the end of the list.
        screen.loadAds(screen.getAdDisplay(), 1, null, callback);
        // Each load reports only its final failure, as "network: reason", so two loads give two
        // identical entries.
        assertEquals("[MAD: not supported, MAD: not supported]", events.toString());
    }
}
