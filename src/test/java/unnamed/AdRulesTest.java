/*
 * Tests rules the ad layer relies on: how AdPriorityManager parses priority lists, the daily click
 * cap checked before an AdMob interstitial load, AdRetryPolicy's back-off, and AdConfigLoader's
 * ad-id check. setUp saves the AdConfig statics these tests change, and tearDown restores them
 * because those fields outlive a test. loadInterstitialOf seeds the click-tracking preferences for
 * one unit, runs a single ADM-only load and returns its only result: "loaded" or the failure
 * message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the ad layer's jobs rest on: network order, daily caps, back-off, ad ids. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private Context app;
    private String admobInterstitialId, idleSchedule;
    private boolean admobLimit;
    private long admobIdleTime;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        admobInterstitialId = AdConfig.admobInterstitialId;
        admobLimit = AdConfig.admobLimit;
        admobIdleTime = AdConfig.admobIdleTime;
        idleSchedule = AdConfig.idleSchedule;
    }

    @After
    public void tearDown() {
        AdConfig.admobInterstitialId = admobInterstitialId;
        AdConfig.admobLimit = admobLimit;
        AdConfig.admobIdleTime = admobIdleTime;
        AdConfig.idleSchedule = idleSchedule;
    }

    @Test
    public void priorityListsKeepKnownNamesInOrder() {
        AdPriorityManager priorities = AdPriorityManager.getInstance();
        // Lower-case names are accepted, while the unknown name, the empty entry and "none" are
        // dropped; getNames joins the rest with a trailing comma.
        ConfigResolver.putString(app, "NATIVE_AD_PRIORITY", "adm,bogus,,MAD,none,fan");
        priorities.loadNativePriorities(app);
        assertEquals("ADM,MAD,FAN,", priorities.getNames());
        // Indexes wrap around the list.
        assertEquals(AdNetwork.MAD, priorities.getAd(4));

        ConfigResolver.putString(app, "INTERS_AD_PRIORITY", "FAN,DFP");
        // The native order comes first, then the interstitial names not already present: FAN is
        // already there, so only DFP is added.
        assertEquals(Arrays.asList(AdNetwork.ADM, AdNetwork.MAD, AdNetwork.FAN, AdNetwork.DFP),
                priorities.getCombinedPriorities(app));

        ConfigResolver.putString(app, "NATIVE_AD_PRIORITY", "");
        ConfigResolver.putString(app, "INTERS_AD_PRIORITY", "");
        // With both lists empty, the default list is returned.
        assertEquals(AdNetwork.getDefaultList(), priorities.getCombinedPriorities(app));
    }

    private String loadInterstitialOf(String unitId, int clicks, long clickTime) {
        AdConfig.admobInterstitialId = unitId;
        ConfigResolver.putString(app, "INTERS_AD_PRIORITY", "ADM");
        // Click records are kept per unit under "_time_clicks" and "_num_clicks" keys. Each call
        // in the test uses its own unit id, so the records do not mix.
        app.getSharedPreferences("ap_ads_tracking", 0).edit()
                .putLong(unitId + "_time_clicks", clickTime).putInt(unitId + "_num_clicks", clicks).commit();
        final List<String> results = new ArrayList<>();
        AdService interstitials = InterstitialAdManager.getInstance(app);
        // init runs before loadAd on the shared interstitial manager.
        interstitials.init(app);
        interstitials.loadAd(app, new AdLoadCallback() {
            @Override public void onAdLoaded(AdNetwork network) {
                results.add("loaded");
            }

            @Override public void onAdFailedToLoad(AdNetwork network, String message) {
                results.add(message);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one result per load, whether the cap stops the load or the network reports no
        // fill.
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void dailyClickCapStopsOnlyTodaysUnitsOverTheLimit() {
        // The clock DateUtils.isToday reads under Robolectric.
        long now = ShadowSystem.currentTimeMillis();
        // The cap message includes the configured limit, so the expected text follows AdConfig.
        String capped = "Can't load ad. The number of clicks in the day exceeded (" + AdConfig.interstitialMaxClick + ")";
        // One click over the limit, timed today, stops the load before any network is asked.
        assertEquals(capped, loadInterstitialOf("cap-unit-over", AdConfig.interstitialMaxClick + 1, now));
        // At the limit, or over it on an earlier day, the network is asked (and has no fill).
        assertFalse(capped.equals(loadInterstitialOf("cap-unit-at", AdConfig.interstitialMaxClick, now)));
        // 2 × 86400000 ms puts the clicks two days back, so today's cap does not apply and the
        // load proceeds to the network.
        assertFalse(capped.equals(loadInterstitialOf("cap-unit-old", AdConfig.interstitialMaxClick + 1, now - 2 * 86400000L)));
    }

    @Test
    public void backOffWaitsAfterAFailureUntilASuccessClearsIt() throws Exception {
        AdRetryPolicy policy = new AdRetryPolicy();
        // A unit with no recorded failure may load at once.
        assertTrue(policy.checkPoint(AdNetwork.FAN, "FAN_unit"));
        policy.putPoint(AdNetwork.FAN, "FAN_unit");
        // The first failure waits 10 s on the built-in steps.
        assertFalse(policy.checkPoint(AdNetwork.FAN, "FAN_unit"));
        // Removing the point, as after a success, lets the unit load again straight away.
        policy.removePoint(AdNetwork.FAN, "FAN_unit");
        assertTrue(policy.checkPoint(AdNetwork.FAN, "FAN_unit"));

        // While the AdMob limit holds, AdMob waits by its own schedule instead.
        AdConfig.admobLimit = true;
        // The limit's end is an hour away, so the AdMob schedule applies for the whole test.
        AdConfig.admobIdleTime = System.currentTimeMillis() + 3600000L;
        AdConfig.idleSchedule = "1s";
        policy.putPoint(AdNetwork.ADM, "ADM_unit");
        assertFalse(policy.checkPoint(AdNetwork.ADM, "ADM_unit"));
        // Sleeps past the 1-second step on the real clock, after which the AdMob unit may load
        // again.
        Thread.sleep(1100);
        assertTrue(policy.checkPoint(AdNetwork.ADM, "ADM_unit"));
    }

    @Test
    public void adIdsWithPlaceholderMarksAreRejected() {
        // A well-formed AdMob id passes.
        assertTrue(AdConfigLoader.isValidAdId("ca-app-pub-3940256099942544/1033173712"));
        // Null, the empty string and ids carrying placeholder marks are all rejected.
        for (String id : new String[]{null, "", "admob_unused_", "pub_ID_", "privacy_URL_"}) {
            assertFalse(id, AdConfigLoader.isValidAdId(id));
        }
    }
}
