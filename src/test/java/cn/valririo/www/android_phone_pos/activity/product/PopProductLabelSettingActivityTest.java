package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cart.SettingsStore;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PopProductLabelSettingActivityTest {

    @After
    public void newStyleAgain() {
        AppSettings.useNewCheckout = true;
    }

    @Test
    public void theLabelContentPickedAfterAddingAProductIsKept() throws Exception {
        // the old-style add screen with "print labels" on: saved, it asks for the labels
        SignedInShop.signIn();
        AppSettings.useNewCheckout = false;
        SettingsStore.setAddProductPrintLabel(true);
        Activity add = ProductAddActivityTest.savedOldStyle("6900000000048", "测试乌龙茶500ml", "5", "3", "10");
        Activity labels = Launch.follow(add, 1);
        assertEquals(PopProductLabelPrintActivity.class, labels.getClass());
        // its label contents: the first one switched
        labels.findViewById(R.id.content_ll).performClick();
        Activity setting = Launch.follow(labels, 1);
        boolean first = AppSettings.printerCapabilities[0];
        GridView contents = setting.findViewById(R.id.content_gv);
        contents.performItemClick(contents.getAdapter().getView(0, null, contents), 0, 0);
        app.util.DeviceUtil.resetClickTime();
        setting.findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
        assertTrue(setting.isFinishing());
        assertEquals(!first, AppSettings.printerCapabilities[0]);
        assertEquals(!first, SettingsStore.getPrinterCapabilities()[0]);
    }
}
