/*
 * Screen that asks for runtime permissions on behalf of the calling activity. start packs the
 * message and permissions into the intent and launches the screen for a result. Each resume checks
 * what is still missing and either requests it or finishes at once. A refusal is recorded in
 * settings and shown in a dialog that offers the app's settings page or quitting.
 * needPermissionCheck decides whether the next resume checks again.
 */
package cn.valririo.www.android_phone_pos.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.PermissionUtils;
import cn.valririo.www.hangorder.PosSettings;
import app.log.Logger;

/**
 * Requests runtime permissions for its caller and reports the outcome as a result code: 0 granted,
 * 1 user quit.
 */
public class PermissionsActivity extends PopBaseActivity {
    //申请权限时的requestCode
    private static final int REQUEST_CODE = 0;

    public static final String KEY_MESSAGE = "requestMessage";
    public static final String KEY_PERMISSION = "requestPermission";
    /**
     * False only right after a refusal, so the resume that follows the system prompt skips one
     * check and rearms it; returning from settings then checks again.
     */
    private boolean needPermissionCheck;

    /**
     * @param permissions 需要检测的权限
     */
    public static void start(Activity activity, String message, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(KEY_MESSAGE, message);
        intent.putExtra(KEY_PERMISSION, permissions);
        // Callers match this request code in their onActivityResult.
        activity.startActivityForResult(intent, 12358);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opening this screen without the permission extra fails right away.
        if (getIntent() == null || !getIntent().hasExtra(KEY_PERMISSION)) {
            throw new RuntimeException("PermissionsActivity需要使用静态startActivityForResult方法启动!");
        }
        setContentView(R.layout.activity_permissions);
        needPermissionCheck = true;
        Logger.debug("xxxxx---PermissionsActivity->oncreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("isRequireCheck===" + needPermissionCheck);
        if (needPermissionCheck) {
            String[] permissions = getRequestedPermissions();
            boolean needPermission = PermissionUtils.lacksPermissions(permissions);
            if (needPermission) {
                requestPermissionsFrom(permissions);
            } else {
                // Nothing is missing, so it finishes without asking.
                finishWithResult();
            }
        } else {
            needPermissionCheck = true;
        }
    }

    @NonNull
    private String[] getRequestedPermissions() {
        // Not null here, since onCreate made sure the extra exists.
        return getIntent().getStringArrayExtra(KEY_PERMISSION);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionsFrom(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    private void finishWithResult() {
        // The result code is REQUEST_CODE, 0, the value the class comment gives for granted.
        setResult(REQUEST_CODE);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Finishes when every permission was granted; any denial, or a different request code,
        // leads to the refusal dialog.
        if (requestCode == REQUEST_CODE && allGranted(grantResults)) {
            needPermissionCheck = true;
            finishWithResult();
        } else {
            needPermissionCheck = false;
            PosSettings.setPermissionRefused(true);
            showPermissionDeniedDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that comes back to this screen ends it with result code 0, whatever the
        // result holds.
        setResult(REQUEST_CODE);
        finish();
    }

    private boolean allGranted(int[] grantResults) {
        // An empty result array counts as all granted.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void showPermissionDeniedDialog() {
        String message = getIntent().getStringExtra(KEY_MESSAGE);
        ConfirmDialog2 dialog = ConfirmDialog2.newInstance(getString(R.string.request_permission), message);
        dialog.setConfirmText(getString(R.string.settings));
        dialog.setCancelText(getString(R.string.quit));
        dialog.show(this);
        dialog.setListener(new BaseDialogFragment.ActionListener() {
            @Override
            public void onOpenSettings(Intent intent) {
                openAppSettings();
            }

            @Override
            public void onQuit() {
                // Quitting and cancelling the dialog both end the screen with result code 1.
                setResult(1);
                finish();
            }

            @Override
            public void onCancel2() {
                PermissionsActivity.this.setResult(1);
                PermissionsActivity.this.finish();
            }
        });


    }

    private void openAppSettings() {
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens this app's details page in system settings, where the user can grant the
        // permissions by hand; the check runs again on return because needPermissionCheck is true
        // by then.
        appSettingsIntent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(appSettingsIntent);
    }
}
