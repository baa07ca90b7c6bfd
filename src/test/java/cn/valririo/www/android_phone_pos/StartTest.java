/*
 * Checks the start-up path without Launch's helpers. The Application that Robolectric builds from
 * the manifest must be ValririoApp, and the package's launch intent must name WelcomeActivity.
 * That activity, once setup() has taken it through its lifecycle, must have inflated a layout that
 * holds the logo view.
 */
package cn.valririo.www.android_phone_pos;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.app.ValririoApp;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsFromItsManifestAndWelcomeShowsItsLayout() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ValririoApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        // Built with setup() instead of Launch.launch, so screens left by earlier tests are not
        // destroyed and no extra main-looper time runs.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertNotNull(welcome.findViewById(R.id.logo_iv));
    }
}
