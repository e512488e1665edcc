/*
 * Tests which entry of a served ad list NativeAdLoader takes, and how ImageCache stores images.
 * setUp starts a JDK HttpServer on a free local port, whose /list handler returns the current list
 * field, and stores its address under MAD_LIST_URL. It also registers a launcher activity for
 * INSTALLED, so that package counts as installed. load() sets the list, runs one test-mode load
 * and waits for either the chosen package or the failure message, so each assertion reads the
 * outcome of a single load.
 */
package androidx.appsupport.madnetwork.ads;

import static androidx.appsupport.madnetwork.ads.MadBannerTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;
import androidx.appsupport.madnetwork.widget.NativeAdView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import localserver.LocalServer;
import unnamed.AppUtils;
import unnamed.ConfigResolver;

/**
 * Which ad of the list the loader takes, and the image cache. The lists are served by a small
 * server of this test (the local server leaves the asking app's own ad out); images come from the
 * local server.
 */
@RunWith(RobolectricTestRunner.class)
public class MadChoiceRulesTest {
    private static final String INSTALLED = "org.example.installed";
    private LocalServer server;
    private HttpServer listServer;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile so each
     * request sees the latest list.
     */
    private volatile String list = "[]";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start();
        // Port 0 lets the system pick a free port; the port actually bound is read back for the
        // URL below.
        listServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        listServer.createContext("/list", ex -> {
            byte[] body = list.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, not the character count, so the body
            // matches its header.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        listServer.start();
        ConfigResolver.putString(app, "MAD_LIST_URL",
                "http://127.0.0.1:" + listServer.getAddress().getPort() + "/list");

        // Gives INSTALLED an activity with a MAIN/LAUNCHER filter; the first test asserts this is
        // enough for AppUtils to report the package as installed.
        ComponentName main = new ComponentName(INSTALLED, INSTALLED + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @After
    public void tearDown() {
        listServer.stop(0);
        server.stop();
    }

    /** A complete ad with the local server's images. */
    private JSONObject ad(String pkg) throws Exception {
        // Each ad has every field the loader reads, and its images point at files the local server
        // serves, so only the field a test removes can make it fail.
        String img = server.baseUrl() + "/mad/img/";
        return new JSONObject().put("package", pkg).put("title", "Title " + pkg).put("body", "Body")
                .put("icon", img + "drums_icon.png").put("media", img + "drums_media.png")
                .put("click", "market://details?id=" + pkg).put("cta", "Install");
    }

    /** Loads one ad of the type in test mode; gives the chosen package or the failure. */
    private String load(AdType type, JSONObject... ads) throws Exception {
        // The whole list is replaced for each call, so earlier loads leave nothing behind on the
        // server.
        JSONArray array = new JSONArray();
        for (JSONObject a : ads) array.put(a);
        list = array.toString();
        final String[] result = new String[1];
        // With rendering turned off, the listener receives only the chosen details.
        new NativeAdLoader(app).setNativeType(type).setRenderView(false).setTestMode(true)
                .setListener(new NativeAdListener() {
                    @Override
                    public void onAdBound(NativeAdView view, NativeMAdDetails details) {
                        result[0] = details.getPackageName();
                    }

                    @Override
                    public void onAdFailed(String message) {
                        result[0] = message;
                    }
                }).load();
        waitUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void skipsAdsWithoutPackageForThisAppOrInstalled() throws Exception {
        // Precondition: the skip rule below is only meaningful if the package really counts as
        // installed.
        assertTrue(AppUtils.isPackageInstalled(app, INSTALLED));
        // The first three ads are passed over: an empty package, this app's own package, and an
        // installed package. The fourth is taken.
        assertEquals("org.example.good", load(AdType.TYPE_BANNER, ad(""), ad(app.getPackageName()),
                ad(INSTALLED), ad("org.example.good")));
    }

    @Test
    public void takenAdWithoutIconTitleOrBodyIsNoFill() throws Exception {
        for (String key : new String[]{"icon", "title", "body"}) {
            JSONObject lacking = ad("org.example.lacking");
            lacking.remove(key);
            // The incomplete ad comes first and is still the one taken, so the load reports no
            // fill even though a good ad follows. The key is the assertion message so a failure
            // names the missing field.
            assertEquals(key, "MAD, No fill.", load(AdType.TYPE_BANNER, lacking, ad("org.example.good")));
        }
    }

    @Test
    public void onlyTheNativeTypeNeedsMedia() throws Exception {
        JSONObject noMedia = ad("org.example.nomedia");
        noMedia.remove("media");
        // Same list both times: the native load passes over the ad with no media and takes the
        // next one, while the banner load takes it.
        assertEquals("org.example.good", load(AdType.TYPE_NATIVE, noMedia, ad("org.example.good")));
        assertEquals("org.example.nomedia", load(AdType.TYPE_BANNER, noMedia, ad("org.example.good")));
    }

    @Test
    public void imagesAreCachedOnceAndOnlyFromGoodAnswers() throws Exception {
        String icon = server.baseUrl() + "/mad/img/metronome_icon.png";
        String missing = server.baseUrl() + "/mad/img/missing.png";
        assertTrue(ImageCache.ensureCached(app, icon));
        assertTrue(ImageCache.isValidImage(app, icon));
        assertFalse(ImageCache.ensureCached(app, missing));
        // A failed download leaves no file in the cache.
        assertFalse(ImageCache.cacheFile(app, missing).exists());
        assertFalse(ImageCache.ensureCached(app, ""));
        // A file already there counts as cached and is not fetched again.
        Path other = ImageCache.cacheFile(app, server.baseUrl() + "/mad/img/guitar_icon.png").toPath();
        Files.write(other, new byte[]{1, 2, 3});
        // The three bytes written above count as cached, and the unchanged size proves nothing was
        // fetched over them.
        assertTrue(ImageCache.ensureCached(app, server.baseUrl() + "/mad/img/guitar_icon.png"));
        assertEquals(3, Files.size(other));
    }
}
