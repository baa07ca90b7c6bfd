/*
 * Marks product 200002 as weighed in the cate table, then taps its row in MainActivity's product
 * list. The screen started for result must be ProductDetailActivity. A quantity of 2 entered there
 * is handed back with the detail's result, and the first sale line must then hold that product at
 * quantity 2.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.DatabaseProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A weighed product tapped on the retail sale screen opens its detail screen, whose quantity goes into the cart. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

    @Test
    public void tappedWeighedProductIsSoldAtTheDetailScreensQuantity() throws Exception {
        SignedInShop.signIn();
        // INSERT OR REPLACE replaces any conflicting row, so a product that already has a cate row
        // still ends up weighed.
        DatabaseProvider.getDatabase().execSQL("INSERT OR REPLACE INTO cate(productUid, isWeighing) VALUES (?, ?)", new Object[]{200002, 1});
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // drops what the sign-in started
        }
        // Clears the last click time so that the row tap is not swallowed by an earlier click.
        app.util.DeviceUtil.resetClickTime();
        RamState.account.setIsMaster(false);
        ListView list = main.findViewById(R.id.product_ls);
        // Renders each row through getView into a throwaway FrameLayout parent and searches its
        // texts. There is no break, so every row whose texts contain the name is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (MainActivityTest.texts(list.getAdapter().getView(i, null, new FrameLayout(main))).contains("可口可乐330ml")) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        Launch.idle(1);

        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        Activity detail = Launch.launch(asked.intent);
        // A weighed product must open the detail screen rather than go straight onto the sale.
        assertEquals(ProductDetailActivity.class, detail.getClass());
        ((TextView) detail.findViewById(R.id.qty_et)).setText("2");
        detail.findViewById(R.id.choose_btn).performClick();
        shadowOf(main).receiveResult(asked.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Launch.idle(1);

        assertEquals("可口可乐330ml", RamState.sessionData.saleData.productList.get(0).getSdkProduct().getName());
        // Compares with compareTo, because BigDecimal.equals also compares scale: 2 and 2.00 are
        // not equal, while compareTo gives 0.
        assertEquals(0, new BigDecimal("2").compareTo(RamState.sessionData.saleData.productList.get(0).getQty()));
    }
}
