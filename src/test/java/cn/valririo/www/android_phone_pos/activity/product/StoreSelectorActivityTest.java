/*
 * Tests the store picker reached in flow-out mode, going from the sale screen to the flow list to
 * the picker. The first test runs the whole path: it scans a product, answers its quantity popup
 * with 6, picks the only other store, commits and confirms. It then checks that the stock flow
 * names that store and that the product's stock has dropped by 6. The other tests check that
 * committing with no store only shows a toast, and that backing out of the remark screen leaves
 * the picker open. All three build the sale screen with DiscardProductListActivityTest's helpers
 * and hand results back by hand.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreSelectorActivityTest {

    @Test
    public void flowOutGoesToTheStorePickedFromTheFlowList() throws Exception {
        // flow-out mode (menu 9) of the sale screen: the cola scanned (its flow-out price asked
        // from the server), 6 entered in its quantity popup
        Activity main = DiscardProductListActivityTest.mainInMode(9);
        DiscardProductListActivityTest.scan(main, "6928804011142\n");
        Launch.idle(1);
        // The scan starts the quantity popup for a result, with the product in its intent under
        // "product". The test reads it from there, sets the quantity and returns it as the popup
        // would.
        Product cola = (Product) shadowOf(main).peekNextStartedActivityForResult().intent.getSerializableExtra("product");
        // The expected stock is the product's stock less the 6 sent out. For example, a stock of
        // 30 gives 24.
        BigDecimal left = cola.getSdkProduct().getStock().subtract(new BigDecimal(6));
        cola.setQty(new BigDecimal(6));
        DiscardProductListActivityTest.answer(main, Activity.RESULT_OK, new Intent().putExtra("product", cola));
        // A single answer adds the product once to funProducts, the list the flow-list screen
        // works from.
        assertEquals(1, RamState.sessionData.funProducts.size());
        main.findViewById(R.id.discard_list_btn).performClick();
        Activity list = Launch.follow(main, 1);
        list.findViewById(R.id.discard_list_btn).performClick();
        Activity selector = Launch.follow(list, 1);
        // the stores of the group (stubs/server data, SyncUser) less the shop's own
        ListView stores = selector.findViewById(R.id.store_ls);
        assertEquals(1, stores.getAdapter().getCount());
        // A row view is built from the adapter so the item click has a view to pass, and position
        // 0 selects the one store offered.
        stores.performItemClick(stores.getAdapter().getView(0, null, stores), 0, 0);
        selector.findViewById(R.id.tv_commit).performClick();
        Launch.idle(1);
        // Committing with a store chosen asks for confirmation. Its positive button sends the
        // flow, which is given three idle rounds to complete.
        Launch.dialogInFront(selector).findViewById(R.id.btn_pos).performClick();
        Launch.idle(3);
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        // The picker's RESULT_OK is handed back to the flow list, which must then finish.
        shadowOf(list).receiveResult(asked.intent, shadowOf(selector).getResultCode(), null);
        assertTrue(list.isFinishing());
        String flows = SignedInShop.stub("valririo-api2/pos/v1/stockFlow/queryStockFlowPages", "{}");
        assertTrue(flows, flows.contains("\"nextStockFlowUserCompany\":\"鑫旺食品东城分店\""));
        String products = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SyncProduct\"}");
        // stripTrailingZeros and toPlainString write the expected stock without scale padding or
        // exponent, so 24.000 becomes 24 to match the number as it appears in the JSON text.
        assertTrue(products.contains("\"stock\":" + left.stripTrailingZeros().toPlainString()));
    }

    @Test
    public void noStorePickedIsRefused() throws Exception {
        Activity main = DiscardProductListActivityTest.mainInMode(9);
        // Product 200002 is put straight into the flow-out list with a quantity of one, skipping
        // the scan and popup.
        RamState.sessionData.funProducts.add(new Product(ProductDao.getInstance().findByUid(200002L), BigDecimal.ONE));
        main.findViewById(R.id.discard_list_btn).performClick();
        Activity list = Launch.follow(main, 1);
        list.findViewById(R.id.discard_list_btn).performClick();
        Activity selector = Launch.follow(list, 1);
        selector.findViewById(R.id.tv_commit).performClick();
        Launch.idle(1);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.msg);
        assertEquals(selector.getString(R.string.flow_out_store_select_please), toast.getText().toString());
        // No dialog is in front: the refusal stops before the confirmation step.
        assertEquals(null, Launch.dialogInFront(selector));

        // back from the flow list, then out of flow-out mode (确定): the sale screen comes back with an empty sale
        DiscardProductListActivityTest.answer(main, Activity.RESULT_CANCELED, null);
        // Back is sent as a down event and then an up event. The dialog it brings up is confirmed,
        // which leaves flow-out mode.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Launch.dialogInFront(main).findViewById(R.id.ok_btn).performClick();
        Launch.png(main);
        // The sale screen must come back in sale mode 1 with no products carried over from
        // flow-out.
        assertEquals(1, RamState.sessionData.saleMode);
        assertTrue(RamState.sessionData.saleData.products.isEmpty());
    }

    @Test
    public void backFromTheRemarkScreenLeavesTheStorePickerOpen() throws Exception {
        Activity main = DiscardProductListActivityTest.mainInMode(9);
        RamState.sessionData.funProducts.add(new Product(ProductDao.getInstance().findByUid(200002L), BigDecimal.ONE));
        main.findViewById(R.id.discard_list_btn).performClick();
        Activity list = Launch.follow(main, 1);
        list.findViewById(R.id.discard_list_btn).performClick();
        Activity selector = Launch.follow(list, 1);
        // 添加备注, then back out of the remark screen: its result carries no data
        selector.findViewById(R.id.tv_add_remark).performClick();
        // A cancelled remark screen with no data must leave the remark label at its default text
        // and keep the picker running.
        DiscardProductListActivityTest.answer(selector, Activity.RESULT_CANCELED, null);
        assertEquals(selector.getString(R.string.flow_out_remark_add), ((TextView) selector.findViewById(R.id.tv_add_remark)).getText().toString());
        assertTrue(!selector.isFinishing());
    }
}
