package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone retail screen (nothing in the tree starts it; opened from its manifest entry): a keyed-in
 * barcode goes into the sale, and a tap on its row changes the quantity on the product detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainRetailActivityTest {

    @Test
    public void keyedBarcodeIsSoldAndItsQuantityChanged() throws Exception {
        SignedInShop.signIn();
        Activity retail = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainRetailActivity.class));
        ((TextView) retail.findViewById(R.id.keyword_et)).setText("6921168509256");
        retail.findViewById(R.id.keyboard_fl).findViewById(R.id.ok_btn).performClick();
        for (int i = 0; i < 10 && RamState.sessionData.saleData.productList.isEmpty(); i++) {
            Launch.idle(1); // the sale's discounts are worked out in the background
        }
        assertEquals(200001L, RamState.sessionData.saleData.products.get(0).getSdkProduct().getUid());

        ListView sale = retail.findViewById(R.id.sale_ls);
        sale.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult asked = shadowOf(retail).getNextStartedActivityForResult();
        Activity detail = Launch.launch(asked.intent);
        ((TextView) detail.findViewById(R.id.qty_et)).setText("3");
        detail.findViewById(R.id.choose_btn).performClick();
        shadowOf(retail).receiveResult(asked.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Launch.idle(1);

        assertEquals(1, RamState.sessionData.saleData.products.size());
        assertEquals(0, new BigDecimal(3).compareTo(RamState.sessionData.saleData.products.get(0).getQty()));
    }
}
