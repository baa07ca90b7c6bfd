package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.cart.SettingsStore;
import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openProductAdd(host, null);
        Activity add = Launch.follow(host, 1);
        ((TextView) add.findViewById(R.id.barcode_et)).setText("6900000000048");
        ((TextView) add.findViewById(R.id.name_et)).setText("测试乌龙茶500ml");
        ((TextView) add.findViewById(R.id.sell_price_et)).setText("5");
        ((TextView) add.findViewById(R.id.buy_price_et)).setText("3");
        ((TextView) add.findViewById(R.id.stock_et)).setText("10");
        add.findViewById(R.id.ctg_ll).performClick();
        Activity pick = Launch.follow(add, 1);
        ListView categories = pick.findViewById(R.id.item_ls);
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
                shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        Launch.idle(1);
        add.findViewById(R.id.ok_btn).performClick();
        Launch.idle(3);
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
