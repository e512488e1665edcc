/*
 * Launches the app under Robolectric against a freshly started local server and prints a
 * plain-text snapshot of its first screen, asserting nothing. The launcher activity is resolved at
 * run time from the package manager's launch intent, so no activity class is named here. A polling
 * loop drives the main looper until the content container holds a RecyclerView with more than one
 * row. The recursive helpers find and texts then walk the view tree to locate that list and gather
 * the visible text of the rows and the banner.
 */
package vn.tormeto.app.vietkaraoke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/**
 * The README's start command (not one of the tests: its name is outside surefire's patterns).
 * Robolectric stands in for the device: the local server from stubs/ starts, its address goes
 * into the app's settings, the app starts through its manifest launcher, and once the first tab
 * has loaded the screen's title, tabs, first songs and banner are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        // The server has to be running, and its base URL written into the app's settings, before
        // the activity is built, so that the activity talks to this server.
        LocalServer server = LocalServer.start();
        Context app = RuntimeEnvironment.getApplication();
        LocalServer.pointAppAt(app, server.baseUrl());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        RecyclerView list = null;
        // Polls for up to 30 seconds of wall time. Each pass advances 100 ms of main-looper time,
        // then sleeps 50 ms so background loading can post its results. If time runs out, the
        // report is still printed with whatever list was found, possibly null.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            list = find(screen.findViewById(R.id.content_container), RecyclerView.class);
            // Stops at the first pass that finds two or more rows.
            if (list != null && list.getChildCount() > 1) break;
        }

        StringBuilder out = new StringBuilder("\n==== ").append(launch.getComponent().getShortClassName()).append(" ====\n");
        out.append("Title: ").append(screen.getTitle()).append('\n');
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        out.append("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The selected tab is wrapped in brackets and every other tab gets two leading spaces,
            // giving output such as "Tabs: [A]  B  C".
            out.append(i == tabs.getSelectedTabPosition() ? " [" : "  ").append(tabs.getTabAt(i).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        out.append("\nSongs:\n");
        // At most eight rows are printed; the null check keeps the loop from running when no list
        // turned up.
        for (int i = 0; list != null && i < Math.min(8, list.getChildCount()); i++) {
            out.append("  ").append(String.join(" | ", texts(list.getChildAt(i), new ArrayList<>()))).append('\n');
        }
        ViewGroup banner = screen.findViewById(R.id.layout_ads);
        List<String> bannerTexts = texts(banner, new ArrayList<>());
        out.append("Banner: ").append(bannerTexts.isEmpty() ? "(none shown)" : String.join(" | ", bannerTexts)).append('\n');
        System.out.println(out);
        server.stop();
    }

    /**
     * Searches depth-first in pre-order: the view itself is tested first, then each child in index
     * order, so the first match in layout order wins. A non-group view that does not match, or a
     * null view, gives null.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static List<String> texts(View view, List<String> into) {
        // Only shown, non-empty TextViews count, so hidden or blank labels are left out, and
        // newlines become spaces so each row prints on one line. Children are visited after their
        // parent, in order, and append to the same into list.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            into.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }
}
