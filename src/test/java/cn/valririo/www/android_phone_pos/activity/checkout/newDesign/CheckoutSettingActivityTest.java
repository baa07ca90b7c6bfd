/*
 * Opens the checkout's settings from a checkout and acts on them. A ticked receipt-preview box
 * must be stored when back is pressed. The back-to-old-version link must close the new checkout
 * and let the sale screen start the older CheckoutActivity with its cart unchanged. settingsOf is
 * shared with other test classes that reach these settings the same way, and the @After hook sets
 * useNewCheckout back to true so each test starts with the new checkout.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cart.SettingsStore;
import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checkout's settings (its title's right button opens them). */
@RunWith(RobolectricTestRunner.class)
public class CheckoutSettingActivityTest {

    /** The checkout's settings screen, opened from the checkout's title bar. */
    static Activity settingsOf(Activity checkout) throws Exception {
        DeviceUtil.resetClickTime();
        checkout.findViewById(R.id.right_iv).performClick();
        Launch.idle(1);
        Activity settings = Launch.follow(checkout, 1);
        assertEquals(CheckoutSettingActivity.class, settings.getClass());
        return settings;
    }

    /** The receipt preview box ticked is stored when the screen is left with back. */
    @Test
    public void tickedBoxIsStoredOnBack() throws Exception {
        SignedInShop.signIn();
        Activity settings = settingsOf(CheckoutNewActivityTest.openCheckoutWithWater());
        CheckBox preview = settings.findViewById(R.id.print_receipt_cb);
        // The box starts unticked on a fresh sign-in, so the true read from SettingsStore below
        // comes from the tick made here.
        assertFalse(preview.isChecked());
        preview.setChecked(true);
        // onKeyDown is called directly with a back key, and the stored flag is read only after the
        // screen is finishing.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(SettingsStore.isTicketPreviewEnabled());
    }

    @After
    public void newStyleAgain() {
        AppSettings.useNewCheckout = true;
    }

    /** 返回旧版 reopens the sale's checkout as the older CheckoutActivity; the sale screen stays, its cart kept. */
    @Test
    public void backToOldVersionOpensTheOldCheckoutWithTheSale() throws Exception {
        SignedInShop.signIn();
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The first product found for "农夫" is put in the cart before the checkout opens, giving a
        // one-line sale whose amount shows as "2".
        RamState.sessionData.addProduct(RamState.sessionData.searchProducts("农夫", 0).get(0));
        Launch.idle(2);
        Activity checkout = CheckoutNewActivityTest.checkoutOf(main);
        Activity settings = settingsOf(checkout);
        settings.findViewById(R.id.back_to_old_version_tv).performClick();
        // Results go back by hand through the chain, settings to checkout and then checkout to the
        // sale screen, because Robolectric does not deliver them on finish.
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivityForResult().intent,
                shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Launch.idle(2);
        assertTrue(checkout.isFinishing());
        // main started the checkout, so the checkout's own intent is used as the request intent
        // for the result main receives.
        shadowOf(main).receiveResult(checkout.getIntent(), shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        Launch.idle(1);

        assertFalse(main.isFinishing());
        // The older checkout is the next screen main starts, and it still has one cart line with
        // the amount "2".
        Activity old = Launch.follow(main, 1);
        assertEquals(CheckoutActivity.class, old.getClass());
        assertEquals(1, RamState.sessionData.saleData.productList.size());
        assertEquals("2", ((TextView) old.findViewById(R.id.amount_tv)).getText().toString());
    }
}
