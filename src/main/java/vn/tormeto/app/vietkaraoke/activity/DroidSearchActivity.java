/*
 * Shows search results for one query in a DroidSearchView placed in the inherited content area,
 * with the tab strip hidden and the title set to the query. The query comes from a search intent
 * or from shared text; with no query the activity closes at once. Leaving goes through an ad
 * before finishing with RESULT_OK. A RESULT_OK from a child started with REQUEST_CODE also closes
 * this screen.
 */
package vn.tormeto.app.vietkaraoke.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import unnamed.AdNetwork;
import unnamed.AdShowCallback;
import unnamed.MadBannerHelper;
import unnamed.NetworkUtils;

import vn.tormeto.app.vietkaraoke.R;
import vn.tormeto.app.vietkaraoke.tabview.DroidSearchView;

public class DroidSearchActivity extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            setupActionBar();
        }
        String search = null;
        // For a search intent, the data string wins over SearchManager.QUERY. EXTRA_TEXT is the
        // last fallback for any intent, for example text shared into the app.
        if (getIntent() != null && Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            search = getIntent().getDataString();
            if (search == null) search = getIntent().getStringExtra(SearchManager.QUERY);
        }
        if (search == null)
            search = getIntent() != null ? getIntent().getStringExtra(Intent.EXTRA_TEXT) : null;
        // Both the title and the view need the action bar, so a missing one also ends the screen.
        if (search == null || actionBar == null) {
            finish();
            return;
        }
        actionBar.setTitle(search);
        ((AppBarLayout.LayoutParams) getToolbarView().getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setVisibility(View.GONE);
        contentContainer.addView(new DroidSearchView(this, search));

        FrameAdLayout frameAdLayout = findViewById(R.id.layout_ads);
        if (shouldHideAds()) frameAdLayout.clearChildrenAsync();
        frameAdLayout.setDefaultShimmerTimeout();
        MadBannerHelper.loadBanner(this, frameAdLayout.getTemplateView(), true);
        loadAd(frameAdLayout.getMonetizeView());
    }

    @Override
    public void onBackPressed() {
        // Back passes through the ad flow first. Finishing is skipped if the activity is already
        // finishing or destroyed when the flow reports back.
        showAdWithPreload(new AdShowCallback() {
            @Override
            public void onFinished(AdNetwork adNetwork) {
                if (!NetworkUtils.isFinishingOrDestroyed(DroidSearchActivity.this)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

        }, canShowAt(20, 5));
    }

    @Override
    protected void onHomeSelected() {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing RESULT_OK up lets a whole chain of screens close back to the one that started
        // the search.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Opens the search UI prefilled with default-search, with that text selected, no extra app
        // data, and local rather than global search.
        startSearch("default-search", true, null, false);
        return true;
    }
}
