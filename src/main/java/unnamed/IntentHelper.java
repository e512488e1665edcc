/*
 * Launches outside activities for store listings, a developer page and web links, trying a first
 * intent and falling back to a second when starting it throws. openUrl pins its intent to one
 * browser through setBrowserComponent, which looks for the stock browser, then Chrome, then any
 * activity in the app-browser category, and leaves the intent unpinned if none is found.
 * buildStoreUrl builds the web store link that the listing fallback uses, and getVersionLabel
 * reads the app's own package info.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

public class IntentHelper {
    public static void openStoreListing(Context context, String packageName) {
        try {
            // The market scheme is tried first; if no activity handles it, startActivity throws
            // and the catch opens the https store page from buildStoreUrl instead.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName));
            // NEW_TASK lets a context that is not an activity start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(buildStoreUrl(packageName)));
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A failure in this fallback is not caught and reaches the caller.
            context.startActivity(intent2);
        }
    }

    public static void openDeveloperPage(Context context) {
        try {
            // If launching the configured developer page throws, a fixed publisher search page on
            // the web store is opened instead.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AdConfig.DEVELOPER_PAGE_URL));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception ex) {
            Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/search?q=pub:examplepublisher"));
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent2);
        }
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // setFlags replaces any flags already on the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The component is pinned before startActivity; if launching the pinned activity
            // fails, the exception is only printed and no other browser is tried.
            setBrowserComponent(context, intent);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String buildStoreUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    public static String getVersionLabel(Context context, String fallback) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                // For example, versionName 1.2 with versionCode 12 gives "1.2(12)".
                return pi.versionName + "(" + pi.versionCode + ")";
            }
            return fallback;
        } catch (PackageManager.NameNotFoundException e) {
            return fallback;
        }
    }

    public static void setBrowserComponent(Context context, Intent intent) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // is how each step detects a missing browser and moves on to the next.
            context.getPackageManager().getPackageInfo("com.android.browser", PackageManager.GET_ACTIVITIES);
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        } catch (Exception e) {
            try {
                context.getPackageManager().getPackageInfo("com.android.chrome", PackageManager.GET_ACTIVITIES);
                intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
                intent.putExtra("com.android.browser.application_id", "com.android.chrome");
            } catch (Exception e2) {
                setFallbackBrowserComponent(context, intent);
            }
        }
    }

    // Targets the first activity registered as an app browser, if any.
    public static void setFallbackBrowserComponent(Context context, Intent intent) {
        try {
            Intent browserIntent = new Intent("android.intent.action.MAIN");
            browserIntent.addCategory("android.intent.category.APP_BROWSER");
            // Any exception leaves the intent unchanged.
            for (ResolveInfo ri : context.getPackageManager().queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                if (ri != null) {
                    intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                    return;
                }
            }
        } catch (Exception e) {
        }
    }
}
