/*
 * Tests the start screen's storage permission request. A shared helper denies storage, marks the
 * privacy terms as agreed, launches the app's launch intent and checks that the start screen
 * started PermissionsActivity for a result. It then builds that activity from the recorded intent
 * and checks that it asked Android for storage. Each test feeds Android's answer to
 * onRequestPermissionsResult: a grant finishes with result 0, while a refusal records the refusal
 * and shows a dialog whose cancel finishes with result 1, also after a pause and resume. The
 * teardown clears the recorded refusal.
 */
package cn.valririo.www.android_phone_pos.base;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.hangorder.PosSettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The storage permission request that the start screen makes once the privacy terms are agreed. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    /**
     * The same one-element array is used to deny and grant on the application and to compare
     * against the requested permissions, so its contents must match exactly for assertArrayEquals.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The start screen without storage permission: it asks PermissionsActivity, which asks Android. */
    private static PermissionsActivity requestFromWelcome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is denied first so the start screen finds it missing and asks. If it were
        // granted, no activity would be started for a result and reading its intent would fail.
        shadowOf(app).denyPermissions(STORAGE);
        // The privacy terms are marked agreed so the start screen goes on to the permission
        // request.
        PosSettings.setPrivacyAgreed(true);
        Activity welcome = Launch.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ShadowActivity.IntentForResult asked = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(PermissionsActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Robolectric only records the intent the start screen started, so the activity is built
        // from that intent by hand.
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, asked.intent).setup().get();
        assertArrayEquals(STORAGE, shadowOf(permissions).getLastRequestedPermission().requestedPermissions);
        return permissions;
    }

    @Test
    public void grantedStorageFinishesWithResultZero() throws Exception {
        PermissionsActivity permissions = requestFromWelcome();
        // The grant is also set on the application, so the permission state agrees with the
        // GRANTED result passed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        permissions.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(permissions.isFinishing());
        assertEquals(0, shadowOf(permissions).getResultCode());
    }

    @Test
    public void refusedStorageShowsDialogAndQuitReturnsOne() throws Exception {
        PermissionsActivity permissions = requestFromWelcome();
        permissions.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        // Idling lets the dialog that follows the refusal be posted before it is looked for.
        Launch.idle(1);
        assertTrue(PosSettings.isPermissionDenied());
        Dialog dialog = Launch.dialogInFront(permissions);
        assertEquals(permissions.getString(R.string.request_permission_read_write),
                ((TextView) dialog.findViewById(R.id.msg_tv)).getText().toString());
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertTrue(permissions.isFinishing());
        assertEquals(1, shadowOf(permissions).getResultCode());
    }

    @Test
    public void refusedStorageKeepsTheDialogWhenTheScreenResumes() throws Exception {
        PermissionsActivity permissions = requestFromWelcome();
        permissions.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        // Android's own permission dialog closes, so the screen resumes under the app's dialog
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(permissions);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(permissions);
        Launch.idle(1);
        assertFalse(permissions.isFinishing());
        Dialog dialog = Launch.dialogInFront(permissions);
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertEquals(1, shadowOf(permissions).getResultCode());
    }

    /** The refusal is kept in the app's settings, which outlive a test: cleared for the next one. */
    @After
    public void tearDown() {
        PosSettings.setPermissionRefused(false);
    }
}
