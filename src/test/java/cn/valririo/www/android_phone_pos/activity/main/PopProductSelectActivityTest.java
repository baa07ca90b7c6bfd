/*
 * Makes two products share one barcode by saving a copy of product 200002 under uid 200099 with a
 * new name. The test then types that barcode into MainActivity as key events, checks that the
 * picker started for result lists both names, and picks 200099. Once the picker's result is handed
 * back, the first sale line must carry the copy's name.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.vo.SdkProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A barcode that two products share opens the product picker on the sale screen; the picked one is sold. */
@RunWith(RobolectricTestRunner.class)
public class PopProductSelectActivityTest {

    @Test
    public void pickedProductOfASharedBarcodeGoesOnTheSale() throws Exception {
        SignedInShop.signIn();
        SdkProduct twin = ProductDao.getInstance().findSdkProduct(200002);
        twin.setUid(200099);
        twin.setName("可口可乐330ml 零度");
        // Only the uid and the name were changed, so the copy keeps product 200002's barcode, and
        // the barcode now matches two products.
        ProductDao.getInstance().saveProduct(twin, 0);
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Drains every queued start-for-result, so that the next one fetched after the keys is the
        // picker.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // drops what the sign-in started
        }
        RamState.account.setIsMaster(false);
        app.util.DeviceUtil.resetClickTime();
        for (char c : "6928804011142\n".toCharArray()) {
            // Enter ends the barcode. A digit maps to KEYCODE_0 plus its value, for example '6'
            // gives KEYCODE_6, because Android's digit key codes are consecutive.
            int key = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
            // Each key is sent as a down event and then an up event, like a real press.
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        Launch.idle(1);

        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        Activity picker = Launch.launch(asked.intent);
        assertTrue(Launch.texts(picker).containsAll(java.util.List.of("可口可乐330ml", "可口可乐330ml 零度")));
        ListView rows = picker.findViewById(R.id.data_ls);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Finds the row by item id, not by position, because the test does not fix the order
            // of the two products. If no row matches, nothing is clicked and the final assertion
            // fails.
            if (rows.getAdapter().getItemId(i) == 200099) {
                rows.performItemClick(null, i, rows.getAdapter().getItemId(i));
                break;
            }
        }
        shadowOf(main).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Launch.idle(1);

        // Only the first sale line is checked; the sale started empty in this test.
        assertEquals("可口可乐330ml 零度", RamState.sessionData.saleData.productList.get(0).getSdkProduct().getName());
    }
}
