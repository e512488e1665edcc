/*
 * Screen for recording audio, inside the shared SuperActivity layout with its tab strip hidden.
 * onCreate ends by checking the recording and storage permissions. The recorder view and the
 * banner ad are added only when onPermissionResult receives true: either at once, when all
 * permissions are held, or after the system answers request code 1003. If the user closes the
 * dialog or denies, no recorder view is added. The permission steps follow the same pattern as
 * PermissionActivity, but they are defined here as well, since this class extends SuperActivity
 * instead.
 */
package vn.tormeto.app.vietkaraoke.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.WeakAlertDialog;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;

import com.google.android.material.appbar.AppBarLayout;

import unnamed.MadBannerHelper;
import unnamed.NetworkUtils;
import unnamed.PermissionUtils;

import vn.tormeto.app.vietkaraoke.R;
import vn.tormeto.app.vietkaraoke.tabview.DroidRecordView;

public class RecordActivity extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_record_audio);
            actionBar.setDisplayHomeAsUpEnabled(true);
            setupActionBar();
        }

        // Hides the shared menu's find button; the chained call needs that item to exist.
        getMenuView().getMenu().findItem(R.id.menu_btn_find).setVisible(false);
        ((AppBarLayout.LayoutParams) getToolbarView().getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        findViewById(R.id.tab_layout).setVisibility(View.GONE);

        // When all permissions are already held, this call adds the recorder view and loads the
        // ads before onCreate returns.
        checkPermissions();
    }

    @Override
    protected void onHomeSelected() {
        // Up closes the screen directly, with no result set and no ad step.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result that arrives after the activity began finishing is dropped, so no view is added
        // to a closing screen.
        if (NetworkUtils.isFinishingOrDestroyed(this)) return;
        if (requestCode == 1003) {
            onPermissionResult(PermissionUtils.areGranted(this, permissions, grantResults));
        }
    }

    protected String[] requiredPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    }


    protected String permissionMessage() {
        return PermissionUtils.shouldShowRationale(this, requiredPermissions()) ? getString(R.string.message_permission_required) : getString(R.string.message_permission_denied);
    }

    protected void onPermissionResult(boolean isGranted) {
        if (isGranted) {
            // Every true result adds another DroidRecordView to contentContainer.
            contentContainer.addView(new DroidRecordView(this));

            FrameAdLayout adLayout = findViewById(R.id.layout_ads);
            if (shouldHideAds()) {
                adLayout.clearChildrenAsync();
            }
            adLayout.setDefaultShimmerTimeout();
            MadBannerHelper.loadBanner(this, adLayout.getTemplateView(), true);
            loadAd(adLayout.getMonetizeView());
        }
    }

    protected void checkPermissions() {
        if (PermissionUtils.hasPermissions(this, requiredPermissions())) {
            onPermissionResult(true);
        } else {
            showPermissionDialog();
        }
    }

    protected void showPermissionDialog() {
        // False means the system will not show the request again, so the positive button opens the
        // app's settings page instead. The message and the button label both follow this same
        // test.
        final boolean showRationale = PermissionUtils.shouldShowRationale(this, requiredPermissions());
        new WeakAlertDialog.Builder(this).setCancelable(false).setTitle(R.string.title_permission_required).setMessage(permissionMessage()).setNegativeButton(R.string.msg_close, null).setPositiveButton(showRationale ? R.string.msg_ok : R.string.msg_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (showRationale) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            PermissionUtils.requestPermissions(RecordActivity.this, requiredPermissions(), 1003);
                        }
                    } else {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                catch (Throwable t) {
                }
            }
        }).show();
    }
}
