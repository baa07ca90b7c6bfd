package cn.valririo.www.android_phone_pos.activity.loginout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cart.SettingsStore;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.app.AppSettings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The first sign-in of a new terminal loads the settings (AppSettings.initSettings) without a restart. */
@RunWith(RobolectricTestRunner.class)
public class FirstSignInSettingsTest {

    @Test
    public void settingsTakeEffectAtTheFirstSignIn() throws Exception {
        SettingsStore.setPrintBarcodeEnabled(true);
        assertFalse(AppSettings.printBarcodeEnabled); // no account yet: the app started without loading them

        SignedInShop.signIn();

        assertTrue(AppSettings.printBarcodeEnabled);
    }
}
