/*
 * Runs the sale screen's zero check (menu 7) once. The water barcode is scanned, and the product
 * is taken from the pending popup request. Its quantity is set to 7 and it is sent back as the
 * popup's OK answer. The list is then confirmed through its dialog, and the stub's SyncProduct
 * answer must hold uid 200001 and stock 7.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckZeroProductListActivityTest {

    @Test
    public void countedStockOfTheZeroCheckBecomesTheShopsStock() throws Exception {
        // the sale screen's zero check (menu 7): the water scanned and counted 7
        Activity main = DiscardProductListActivityTest.mainInMode(7);
        Launch.idle(2);
        DiscardProductListActivityTest.scan(main, "6921168509256\n");
        // peek leaves the request pending, so answer below can still consume it and pair this
        // product with the same request.
        Product water = (Product) shadowOf(main).peekNextStartedActivityForResult().intent.getSerializableExtra("product");
        water.setQty(new BigDecimal(7));
        DiscardProductListActivityTest.answer(main, Activity.RESULT_OK, new Intent().putExtra("product", water));
        main.findViewById(R.id.car_rl).performClick();
        Activity list = Launch.follow(main, 1);
        assertEquals(CheckZeroProductListActivity.class, list.getClass());
        list.findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
        // The list's ok opens a dialog, and its confirm_btn is the tap that commits the counted
        // stock.
        Launch.dialogInFront(list).findViewById(R.id.confirm_btn).performClick();
        Launch.idle(3);
        String products = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SyncProduct\"}");
        // Passing the JSON as the message prints the whole stub answer when the check fails.
        assertTrue(products, products.contains("\"uid\":200001") && products.contains("\"stock\":7"));
    }
}
