/*
 * Sends BOOT_COMPLETED to the application with the mode key set to "1" and checks what gets
 * started. With the company setting "selfRetail" the welcome screen starts as a new task; with the
 * setting left as it is, nothing starts. The static company setting is saved when the test object
 * is built and put back after each test.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cart.KeyValueStore;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.app.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {

    /** The company setting is static and outlives a test: put back for the next one. */
    private final String appName = AppSettings.appName;

    @After
    public void tearDown() {
        AppSettings.appName = appName;
    }

    @Test
    public void bootOfAPosModeSelfServiceTillOpensTheWelcomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Both tests set the same mode, so only the company setting differs between them.
        KeyValueStore.put("mode", "1");
        AppSettings.appName = "selfRetail";
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Launch.idle(1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        // A receiver has no task of its own, so the start needs FLAG_ACTIVITY_NEW_TASK. The mask
        // checks that flag whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void bootOfThePhoneWholesaleAppOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        KeyValueStore.put("mode", "1");
        // appName keeps the value it had when the test object was built, and the receiver records
        // no start.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Launch.idle(1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
