/*
 * Checks the label-content settings reached from the old-style add screen with print-label
 * switched on. Toggling the first content flips AppSettings.printerCapabilities[0] both in memory
 * and in SettingsStore. A typed label tail is read back after settings are reloaded through
 * AppSettings.initSettings.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.cart.SettingsStore;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopProductLabelSettingActivityTest {

    /**
     * labelContents sets the static useNewCheckout to false, so it is set back to true after each
     * test to keep other tests on the new checkout.
     */
    @After
    public void newStyleAgain() {
        AppSettings.useNewCheckout = true;
    }

    /** The old-style add screen with "print labels" on: saved, it asks for the labels; their label contents opened. */
    private static Activity labelContents(String barcode) throws Exception {
        SignedInShop.signIn();
        AppSettings.useNewCheckout = false;
        SettingsStore.setAddProductPrintLabel(true);
        // Each test passes its own barcode to the shared add-screen helper.
        Activity add = ProductAddActivityTest.savedOldStyle(barcode, "测试乌龙茶500ml", "5", "3", "10");
        Activity labels = Launch.follow(add, 1);
        assertEquals(PopProductLabelPrintActivity.class, labels.getClass());
        labels.findViewById(R.id.content_ll).performClick();
        return Launch.follow(labels, 1);
    }

    @Test
    public void theLabelContentPickedAfterAddingAProductIsKept() throws Exception {
        // the first label content switched
        Activity setting = labelContents("6900000000048");
        // The current value is kept so the assertion holds whichever way the setting started.
        boolean first = AppSettings.printerCapabilities[0];
        GridView contents = setting.findViewById(R.id.content_gv);
        contents.performItemClick(contents.getAdapter().getView(0, null, contents), 0, 0);
        app.util.DeviceUtil.resetClickTime();
        setting.findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
        assertTrue(setting.isFinishing());
        // Both the in-memory array and the stored copy must show the flipped value.
        assertEquals(!first, AppSettings.printerCapabilities[0]);
        assertEquals(!first, SettingsStore.getPrinterCapabilities()[0]);
    }

    @Test
    public void theLabelTailTypedIsReadBackAfterARestart() throws Exception {
        Activity setting = labelContents("6900000000055");
        setting.findViewById(R.id.tail_ll).performClick();
        // The tail input started for a result is launched by hand from the captured intent, and
        // its result is passed back with that same intent.
        ShadowActivity.IntentForResult asked = shadowOf(setting).getNextStartedActivityForResult();
        Activity input = Launch.launch(asked.intent);
        ((EditText) input.findViewById(R.id.tail_et)).setText("谢谢惠顾");
        input.findViewById(R.id.ok_btn).performClick();
        shadowOf(setting).receiveResult(asked.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        // the app started again reads its settings from the store
        AppSettings.currencySymbol = null;
        AppSettings.initSettings();
        assertEquals("谢谢惠顾", AppSettings.currencySymbol);
    }
}
