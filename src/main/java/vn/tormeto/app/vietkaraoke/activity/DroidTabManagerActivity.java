/*
 * Shows a screen for editing a list of tabs, inside the shared SuperActivity layout with its tab
 * strip hidden and a banner ad below. onCreate creates the DroidTabManagerView field, and both the
 * add dialog and the back path use it, so the other methods assume onCreate has run. Names typed
 * into the add dialog go to that view. Leaving the screen, by back or by the up button, saves the
 * tabs and waits on the ad flow before finishing.
 */
package vn.tormeto.app.vietkaraoke.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.WeakAlertDialog;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;

import com.google.android.material.appbar.AppBarLayout;

import unnamed.AdNetwork;
import unnamed.AdShowCallback;
import unnamed.KeyboardUtils;
import unnamed.MadBannerHelper;
import unnamed.NetworkUtils;

import vn.tormeto.app.vietkaraoke.R;
import vn.tormeto.app.vietkaraoke.tabview.DroidTabManagerView;

public class DroidTabManagerActivity extends SuperActivity {

    private DroidTabManagerView tabManagerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_download_lyric);
            setupActionBar();
        }

        // Hides the shared menu's download lyric button on this screen; findItem must find that
        // item, or the chained setVisible call throws.
        getMenuView().getMenu().findItem(R.id.menu_btn_download_lyric).setVisible(false);
        ((AppBarLayout.LayoutParams) getToolbarView().getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        // The shared layout's tab strip is hidden, which leaves contentContainer to the tab
        // manager view added next.
        findViewById(R.id.tab_layout).setVisibility(View.GONE);

        tabManagerView = new DroidTabManagerView(this);
        contentContainer.addView(tabManagerView);

        FrameAdLayout adLayout = findViewById(R.id.layout_ads);
        // Old ad children are cleared only when shouldHideAds() asks for it. The banner is
        // loaded either way.
        if (shouldHideAds()) {
            adLayout.clearChildrenAsync();
        }
        adLayout.setDefaultShimmerTimeout();
        MadBannerHelper.loadBanner(this, adLayout.getTemplateView(), true);
        loadAd(adLayout.getMonetizeView());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_download, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add button is handled here; every item, add included, still goes on to the
        // superclass, and its return value is used.
        if (item.getItemId() == R.id.menu_btn_add) {
            showInputDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly. The screen closes only when the ad flow calls
        // onFinished, and then always with RESULT_OK. The list is saved first, so the screen
        // below reads it when the result restarts it.
        tabManagerView.saveTabs();
        showAd(new AdShowCallback() {
            @Override
            public void onFinished(AdNetwork network) {
                if (NetworkUtils.isFinishingOrDestroyed(DroidTabManagerActivity.this)) return;
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onHomeSelected() {
        // Routes the up button through onBackPressed, so it also saves the tabs and goes through
        // the ad flow instead of finishing at once.
        onBackPressed();
    }

    private void showInputDialog() {
        final View view = getLayoutInflater().inflate(R.layout.custom_dialog_go_to, null, false);
        final EditText input = view.findViewById(R.id.et_input);
        // The keyboard is asked for 100 ms later, by which time the dialog built below has had its
        // show() call, so the input is on screen when it is focused.
        input.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(DroidTabManagerActivity.this, input);
            }
        }, 100);

        new WeakAlertDialog.Builder(this).setTitle(R.string.dialog_add_name)
            .setView(view)
            .setNegativeButton(R.string.msg_cencel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    KeyboardUtils.hideKeyboard(DroidTabManagerActivity.this, input);
                }
            })
            .setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The keyboard is hidden before addTab runs. Anything addTab throws is
                    // swallowed, so a rejected name closes the dialog with no message, and an
                    // empty field is passed on as an empty string like any other name.
                    KeyboardUtils.hideKeyboard(DroidTabManagerActivity.this, input);
                    if (tabManagerView != null) {
                        try {
                            tabManagerView.addTab(input.getText()
                                .toString());
                        }
                        catch (Exception e) {
                        }
                    }
                }
            })
            .show();
    }

}
