/*
 * Tests the house (MAD) banner and the native ad's media view against a LocalServer started for
 * each test, with the activity's ad requests pointed at it in setUp. Loading goes over real
 * sockets, so waitUntil alternates draining the main looper with short sleeps until a view
 * condition holds. The other MAD test classes import waitUntil. Each test checks what ends up in
 * the views: bound text, cached images, visibilities and the intents that clicks fire. The last
 * test checks that ImageCache keeps no cut-off download and replaces a cached file that does not
 * decode.
 */
package androidx.appsupport.madnetwork.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.appsupport.madnetwork.widget.MediaView;
import androidx.appsupport.madnetwork.widget.NativeAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import unnamed.AdCallback;
import unnamed.AdNetwork;
import unnamed.MadBannerHelper;
import unnamed.R;

/** The house banner of every screen, and the native ad's media view, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class MadBannerTest {
    private LocalServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, stopped in tearDown so its port and thread do not outlive
        // the test.
        server = LocalServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Points the app's ad requests at this server's base URL, so the ads and images come from
        // it.
        LocalServer.pointAppAt(activity, server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks the condition up to 1001 times, with a 20 ms sleep after each miss, so it fails after
     * roughly 20 seconds plus idle time. Each pass drains the main looper so that results posted
     * back from background loading are delivered.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 1000) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void bannerIsBoundIntoTheFrameWithItsIconCached() throws Exception {
        // FrameAdLayout supplies the template view that the banner is inflated into once it loads.
        FrameAdLayout frame = new FrameAdLayout(activity);
        activity.setContentView(frame);
        ViewGroup template = frame.getTemplateView();
        final List<String> events = new ArrayList<>();
        // The screens' call (test mode, no style), with a callback to hear the events.
        MadBannerHelper.loadBanner(activity, template, true, null, new AdCallback() {
            @Override
            public void onAdLoaded(AdNetwork network, ViewGroup container, Object ad) {
                events.add("loaded " + network + " " + ((NativeMAdDetails) ad).getPackageName());
            }

            @Override
            public void onAdClicked(AdNetwork network) {
                events.add("clicked " + network);
            }
        });
        // The template gains a child only when the banner has been bound, which marks the end of
        // the load.
        waitUntil(() -> template.getChildCount() > 0);

        NativeAdView banner = (NativeAdView) template.getChildAt(0);
        TextView title = banner.findViewById(R.id.mad_ad_title);
        // The first ad of the test list (the screens ask in test mode).
        assertEquals("Test Ad: Drum Pad", title.getText().toString());
        assertEquals("A test house ad for checking the ad layout.",
                ((TextView) banner.findViewById(R.id.mad_ad_body)).getText().toString());
        // The icon was downloaded into ImageCache during the load, before the banner was shown.
        assertTrue(ImageCache.isValidImage(activity, server.baseUrl() + "/mad/img/drums_icon.png"));
        // With preload on (the default) the cached banner image stands in for the icon.
        ImageView image = banner.findViewById(R.id.mad_ad_image);
        // The image is set after the view is bound, so the test waits for it before checking the
        // icon.
        waitUntil(() -> image.getDrawable() != null);
        assertEquals(View.GONE, banner.findViewById(R.id.mad_ad_icon).getVisibility());

        // The (i) icon, added on inflation, opens the ad-choices dialog; its button closes it.
        View adChoices = banner.getChildAt(banner.getChildCount() - 1);
        // The ad-choices icon is the last child of the banner view.
        assertTrue(adChoices instanceof ImageView);
        adChoices.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // findViewById is called on the dialog, so the mad_ad_cta id here finds the dialog's own
        // button and not the banner's call to action.
        dialog.findViewById(R.id.mad_ad_cta).performClick();
        assertFalse(dialog.isShowing());

        // A tap on the call to action opens the ad's link.
        banner.findViewById(R.id.mad_ad_cta).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // once.
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=org.houseads.sample.testdrums", opened.getDataString());
        // Exactly one load and one click are reported. The ad-choices tap and the dialog's button
        // add no click event.
        assertEquals(Arrays.asList("loaded MAD org.houseads.sample.testdrums", "clicked MAD"), events);
    }

    @Test
    public void nativeAdShowsItsMediaImage() throws Exception {
        // One-element arrays let the anonymous listener hand its results to the lambda that waits
        // on them.
        final NativeAdView[] bound = new NativeAdView[1];
        final NativeMAdDetails[] details = new NativeMAdDetails[1];
        new NativeAdLoader(activity).setNativeType(AdType.TYPE_NATIVE).setTestMode(true)
                .setListener(new NativeAdListener() {
                    @Override
                    public void onAdBound(NativeAdView adView, NativeMAdDetails d) {
                        bound[0] = adView;
                        details[0] = d;
                    }
                }).load();
        waitUntil(() -> details[0] != null);
        // The media image is cached by the time the ad is bound.
        assertTrue(ImageCache.isValidImage(activity, details[0].getMediaUrl()));

        MediaView media = bound[0].findViewById(R.id.mad_media_view);
        ImageView image = media.findViewById(R.id.mad_ad_image);
        waitUntil(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, image.getVisibility());
        // For an image ad, the media view shows the image and hides the player view.
        assertEquals(View.GONE, media.findViewById(R.id.mad_child_player_view).getVisibility());
    }

    @Test
    public void brokenImageFilesAreDownloadedAgain() throws Exception {
        // A download cut off mid-body keeps no file, so the next try downloads again and fails too.
        try (ServerSocket cut = new ServerSocket(0)) {
            // A raw server that answers every connection with a chunked response announcing a
            // 0x400-byte (1024-byte) chunk, sends only four bytes, and then closes. The client
            // therefore sees the body end early.
            Thread serve = new Thread(() -> {
                while (true) {
                    try (Socket s = cut.accept()) {
                        // Reads the request once before replying; the request content is not
                        // checked.
                        s.getInputStream().read(new byte[4096]);
                        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                                + "400\r\npart").getBytes());
                    } catch (IOException e) {
                        // accept throws once the server socket is closed at the end of the try
                        // block, which ends this thread.
                        return;
                    }
                }
            });
            // A daemon thread cannot keep the JVM running if the loop is still blocked in accept.
            serve.setDaemon(true);
            serve.start();
            String url = "http://127.0.0.1:" + cut.getLocalPort() + "/mad/img/cut.png";
            assertFalse(ImageCache.ensureCached(activity, url));
            assertFalse(ImageCache.ensureCached(activity, url));
        }

        // A cached file that does not decode (null, as on a device) is replaced by a fresh download.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        String url = server.baseUrl() + "/mad/img/drums_icon.png";
        // Writes bytes that do not decode into the cache file for this URL, so the loader finds a
        // file that is present but broken.
        Files.write(ImageCache.cacheFile(activity, url).toPath(), "not an image".getBytes());
        ImageView icon = new ImageView(activity);
        BitmapLoadTask.load(url, icon);
        // A drawable appears only if the broken file was replaced by a fresh download that
        // decodes.
        waitUntil(() -> icon.getDrawable() != null);
    }
}
