/*
 * Shows the settings screen: a toolbar with an up arrow, a SettingsFragment placed in the content
 * area, and the same banner slot used by the other screens. Leaving, whether by back or by the up
 * arrow, goes through showAd before the activity finishes with RESULT_OK. A static helper lets
 * other code read the saved search order without opening this screen.
 */
package vn.tormeto.app.vietkaraoke.activity;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.appsupport.internal.ads.app.CleverAdActivity;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;

import unnamed.AdNetwork;
import unnamed.AdShowCallback;
import unnamed.MadBannerHelper;
import unnamed.NetworkUtils;
import unnamed.SettingsFragment;

import vn.tormeto.app.vietkaraoke.R;

public class DroidPreferenceActivity extends CleverAdActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_droid_pref);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.settings);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The up arrow reuses the back path, so it also passes through the ad.
            toolbar.setNavigationOnClickListener(v -> onNavigateUp(v));
        }
        // replace rather than add, so the content area holds only the settings fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, new SettingsFragment())
                .commit();

        FrameAdLayout frameAdLayout = findViewById(R.id.layout_ads);
        if (shouldHideAds()) frameAdLayout.clearChildrenAsync();
        frameAdLayout.setDefaultShimmerTimeout();
        MadBannerHelper.loadBanner(this, frameAdLayout.getTemplateView(), true);
        loadAd(frameAdLayout.getMonetizeView());
    }

    private void onNavigateUp(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back always passes through showAd. Finishing is skipped when
        // NetworkUtils.isFinishingOrDestroyed reports true for this activity. RESULT_OK lets the
        // main screen restart its tabs with the settings chosen here.
        showAd(new AdShowCallback() {
            @Override
            public void onFinished(AdNetwork network) {
                if (!NetworkUtils.isFinishingOrDestroyed(DroidPreferenceActivity.this)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Reads pref_search_order from the default shared preferences. A null context, a missing value
     * or any exception all yield relevance.
     */
    public static String getSearchOrder(Context context) {
        if (context == null) return "relevance";
        try {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("pref_search_order", "relevance");
        } catch (Throwable ignored) {
        }
        return "relevance";
    }
}
