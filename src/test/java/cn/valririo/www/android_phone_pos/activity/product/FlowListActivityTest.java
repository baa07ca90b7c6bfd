/*
 * Tests the flow-in list reached from the sale screen's menu 8. A confirmed flow-in of 24 colas
 * raises the stub's stock by 24. A long-pressed last line, deleted through the dialog, empties
 * both the session and the list. A line reopened and confirmed unchanged keeps its unit buy price
 * of 1.8. Each test puts its products into RamState.sessionData.funProducts directly and then
 * opens the list with discard_list_btn.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlowListActivityTest {

    @Test
    public void confirmedFlowInAddsToTheShopsStock() throws Exception {
        // the sale screen's flow-in mode (FlowInMode, menu 8): 24 colas picked
        Activity main = DiscardProductListActivityTest.mainInMode(8);
        // Menu 8 sets saleMode 9, so the mode number is not the menu number.
        assertEquals(9, RamState.sessionData.saleMode);
        SdkProduct cola = ProductDao.getInstance().findByUid(200002L);
        // The expected stock is read before the flow-in; for example, a stock of 100 plus 24 would
        // be looked for as 124.
        BigDecimal after = cola.getStock().add(new BigDecimal(24));
        RamState.sessionData.funProducts.add(new Product(cola, new BigDecimal(24)));
        main.findViewById(R.id.discard_list_btn).performClick();
        Activity list = Launch.follow(main, 1);
        // The list has its own discard_list_btn with the same id as main's, and here it opens the
        // confirm screen.
        list.findViewById(R.id.discard_list_btn).performClick();
        Activity confirm = Launch.follow(list, 1);
        confirm.findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
        // The confirm's ok opens a dialog; its btn_pos finishes the flow-in, and the confirm's
        // result code is checked as RESULT_OK after it.
        Launch.dialogInFront(confirm).findViewById(R.id.btn_pos).performClick();
        Launch.idle(3);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        String products = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SyncProduct\"}");
        assertTrue(products.contains("\"stock\":" + after.stripTrailingZeros().toPlainString()));
    }

    @Test
    public void theLastLineDeletedByLongPressLeavesTheList() throws Exception {
        // flow-in mode (menu 8) with only the cola picked; its row long-pressed and the delete confirmed
        Activity main = DiscardProductListActivityTest.mainInMode(8);
        RamState.sessionData.funProducts.add(new Product(ProductDao.getInstance().findByUid(200002L), BigDecimal.ONE));
        main.findViewById(R.id.discard_list_btn).performClick();
        Activity list = Launch.follow(main, 1);
        Launch.idle(1);
        ListView rows = list.findViewById(R.id.product_ls);
        assertTrue(Launch.texts(list).toString(), Launch.texts(list).toString().contains("可口可乐330ml"));
        // The long press goes to the first laid-out child, the only line because one product was
        // added.
        rows.getChildAt(0).performLongClick();
        Launch.idle(1);
        Launch.dialogInFront(list).findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
        assertEquals(0, RamState.sessionData.funProducts.size());
        // Both the session list and the adapter's count are checked, so the line must leave the
        // screen's rows as well as RamState.
        assertEquals(0, rows.getAdapter().getCount());
        assertFalse(Launch.texts(list).toString(), Launch.texts(list).toString().contains("可口可乐330ml"));
    }

    @Test
    public void aLineReopenedAndConfirmedKeepsItsUnitBuyPrice() throws Exception {
        // flow-in mode (menu 8) with 4 colas (buy price 1.8) picked; its row opened and confirmed as it is
        Activity main = DiscardProductListActivityTest.mainInMode(8);
        RamState.sessionData.funProducts.add(new Product(ProductDao.getInstance().findByUid(200002L), new BigDecimal(4)));
        main.findViewById(R.id.discard_list_btn).performClick();
        Activity list = Launch.follow(main, 1);
        Launch.idle(1);
        ((ListView) list.findViewById(R.id.product_ls)).performItemClick(null, 0, 0);
        Activity check = Launch.follow(list, 1);
        app.util.DeviceUtil.resetClickTime();
        check.findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
        // The check screen's unchanged answer is handed to the list, which rewrites the session
        // line from it.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
                shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        Launch.idle(1);
        // The line must keep 1.8 per unit and not a value tied to the quantity, such as a line
        // total of 4 times 1.8 = 7.2.
        assertEquals(0, new BigDecimal("1.8").compareTo(RamState.sessionData.funProducts.get(0).getSdkProduct().getBuyPrice()));
    }
}
