/*
 * Base activity that checks a fixed set of runtime permissions and reports the outcome to
 * subclasses through onPermissionResult, which does nothing here. A subclass calls
 * checkPermissions: if all permissions are held it gets true at once; otherwise a dialog either
 * asks again under request code 1003 or opens the system settings page. The system's answer for
 * that code comes back through onRequestPermissionsResult and reaches onPermissionResult unless
 * the activity is finishing or destroyed.
 */
package vn.tormeto.app.vietkaraoke.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.WeakAlertDialog;
import androidx.appsupport.internal.ads.app.CleverAdActivity;

import unnamed.NetworkUtils;
import unnamed.PermissionUtils;

import vn.tormeto.app.vietkaraoke.R;

public class PermissionActivity extends CleverAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (NetworkUtils.isFinishingOrDestroyed(this)) return;
        if (requestCode == 1003) {
            onPermissionResult(PermissionUtils.areGranted(this, permissions, grantResults));
        }
    }

    /**
     * Hook for subclasses. checkPermissions calls it with true directly, and a request with code
     * 1003 calls it with the grant outcome.
     */
    protected void onPermissionResult(boolean isGranted) {

    }

    protected String[] requiredPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    protected String permissionMessage() {
        // Uses the same rationale test as the dialog's button, so the message text and the
        // button's action always match.
        return PermissionUtils.shouldShowRationale(this, requiredPermissions()) ? getString(R.string.message_permission_required) : getString(R.string.message_permission_denied);
    }

    protected void checkPermissions() {
        if (PermissionUtils.hasPermissions(this, requiredPermissions())) {
            onPermissionResult(true);
        } else {
            showPermissionDialog();
        }
    }

    protected void showPermissionDialog() {
        // True asks again (OK button); false opens the app's system settings page (Yes button).
        final boolean showRationale = PermissionUtils.shouldShowRationale(this, requiredPermissions());
        new WeakAlertDialog.Builder(this).setCancelable(false).setTitle(R.string.title_permission_required).setMessage(permissionMessage()).setNegativeButton(R.string.msg_close, null).setPositiveButton(showRationale ? R.string.msg_ok : R.string.msg_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (showRationale) {
                        // Below Build.VERSION_CODES.M nothing is requested and the dialog just
                        // closes.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            PermissionUtils.requestPermissions(PermissionActivity.this, requiredPermissions(), 1003);
                        }
                    } else {
                        // The settings intent is started in a new task. A failure to start it,
                        // like any failure in this handler, is caught and dropped.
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
