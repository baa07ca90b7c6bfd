/*
 * Drives the old-style product-add screen: with the new checkout switched off, "add product" lands
 * on ProductAddActivity, and a product filled in and saved there appears in the shop's product
 * sync. savedOldStyle does the work of a user and returns the screen after saving. The test then
 * reads the stubbed sync query as text. The after-hook puts the global checkout switch back so the
 * old-style setting does not carry over into later tests.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductAddActivityTest {

    /**
     * AppSettings.useNewCheckout is a static field that outlives each test, so it is reset to true
     * after every test in this class.
     */
    @After
    public void newStyleAgain() {
        AppSettings.useNewCheckout = true;
    }

    @Test
    public void theOldStyleAddSendsTheProductToTheShop() throws Exception {
        SignedInShop.signIn();
        // the shop on the old-style screens (no new checkout): "add product" opens ProductAddActivity
        AppSettings.useNewCheckout = false;
        Activity add = savedOldStyle("6900000000031", "测试菊花茶250ml", "4.5", "2.8", "30");
        assertEquals(ProductAddActivity.class, add.getClass());
        String products = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SyncProduct\"}");
        assertTrue(products.contains("测试菊花茶250ml"));
    }

    /** The old-style add screen as "add product" opens it, filled in, the first category chosen, saved. */
    static Activity savedOldStyle(String barcode, String name, String sellPrice, String buyPrice, String stock) throws Exception {
        // A bare activity stands in as the caller, so the start request made by the navigator can
        // be followed from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openProductAdd(host, null);
        Activity add = Launch.follow(host, 1);
        ((TextView) add.findViewById(R.id.barcode_et)).setText(barcode);
        ((TextView) add.findViewById(R.id.name_et)).setText(name);
        ((TextView) add.findViewById(R.id.sell_price_et)).setText(sellPrice);
        ((TextView) add.findViewById(R.id.buy_price_et)).setText(buyPrice);
        ((TextView) add.findViewById(R.id.stock_et)).setText(stock);
        add.findViewById(R.id.ctg_ll).performClick();
        Activity pick = Launch.follow(add, 1);
        ListView categories = pick.findViewById(R.id.item_ls);
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        // Robolectric does not hand a started activity's result back by itself. The picker's
        // result code and intent are passed to the add screen by hand, keyed by the intent the add
        // screen started for a result, so its result handler fills in the chosen category before
        // OK is pressed.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
                shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        Launch.idle(1);
        // Saving happens only here, after the category has come back. The idle that follows gives
        // the save time to reach the stub before the caller queries it.
        add.findViewById(R.id.ok_btn).performClick();
        Launch.idle(3);
        return add;
    }
}
