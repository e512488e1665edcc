/*
 * Builds the main tabbed screen. A ViewPager filled by TabsPagerAdapter is inflated into the
 * inherited contentContainer and tied to the layout's TabLayout, then the banner slot is set up
 * and loaded. The tab list comes from a text file chosen from a string resource and two config
 * flags, and each tab becomes a TabFragment built from one SearchKeyword. Back presses peel off
 * one layer at a time: first the drawer, then the overlay, then an exit confirmation.
 */
package vn.tormeto.app.vietkaraoke.activity;

import android.os.Bundle;

import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import unnamed.ConfigResolver;
import unnamed.AppConfig;
import unnamed.MadBannerHelper;
import unnamed.PageLoader;
import unnamed.JsonListCache;
import unnamed.SearchKeyword;

import vn.tormeto.app.vietkaraoke.R;

public class DrawerActivity extends SuperActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        // Inflated against contentContainer with attach set to false, so it gets that parent's
        // layout params. It is added by hand only after the adapter and tabs are wired.
        ViewPager viewPager = (ViewPager) getLayoutInflater().inflate(R.layout.layout_view_pager, contentContainer, false);
        // Keeps up to four pages on each side of the current one alive, so moving among nearby
        // tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        contentContainer.addView(viewPager);

        FrameAdLayout frameAdLayout = findViewById(R.id.layout_ads);
        if (shouldHideAds()) frameAdLayout.clearChildrenAsync();
        frameAdLayout.setDefaultShimmerTimeout();
        MadBannerHelper.loadBanner(this, frameAdLayout.getTemplateView(), true);
        loadAd(frameAdLayout.getMonetizeView());

        finishSetup();
        PageLoader.getInstance().load(this, AppConfig.pathPrefix + "ytbdex." + AppConfig.fileExtension, "vn.tormeto.app.vietkaraoke", 36);
    }

    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else if (isOverlayShown()) {
            hideOverlay();
        } else confirmExit();
    }

    public class TabsPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<SearchKeyword> tabs;
        private boolean autoPlay = true;

        TabsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            String tabsFile = getString(R.string.tabs_file);
            // Config flags are read only when the resource names an English list. TAB_PLAYLIST
            // wins over TAB_VI, and only the playlist file turns autoPlay off. Example: a name
            // ending in _en.txt, with TAB_PLAYLIST false and TAB_VI unset, becomes the same name
            // ending in _vi.txt, because every "_en" is replaced.
            if (tabsFile.endsWith("en.txt")) {
                if (ConfigResolver.getBoolean(DrawerActivity.this, "TAB_PLAYLIST", false)) {
                    tabsFile = "data/tab_playlist.txt";
                    autoPlay = false;
                } else if (ConfigResolver.getBoolean(DrawerActivity.this, "TAB_VI", true)) {
                    tabsFile = tabsFile.replace("_en", "_vi");
                }
            }
            tabs = JsonListCache.loadSearchItems(DrawerActivity.this, tabsFile, false);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).title;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            SearchKeyword searchItem = tabs.get(position);
            // Every tab fragment gets the same autoPlay value, fixed when the adapter was built.
            return TabFragment.newInstance(searchItem.type, searchItem.keyword, autoPlay);
        }
    }
}
