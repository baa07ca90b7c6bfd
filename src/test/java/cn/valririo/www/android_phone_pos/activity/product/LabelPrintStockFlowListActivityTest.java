/*
 * A Robolectric test of label printing by stock flow. In menu 18 it sets the stock-flow-in
 * response to 3 of the snack, then follows the label menu to the flow list and on to that flow's
 * product selection. It checks that OK places exactly that product, with quantity 3, in
 * RamState.appSettings.labelPrintProducts.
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
import cn.valririo.www.mo.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LabelPrintStockFlowListActivityTest {

    @Test
    public void theGoodsOfAStockInGoOnTheLabelList() throws Exception {
        // label printing (retail menu 18) by stock flow: the snack came in, 3 of it
        Activity main = DiscardProductListActivityTest.mainInMode(18);
        // The response is set before the flow list is opened, so the list loads this single flow.
        SignedInShop.stub("auth/pad/stockflows/in", "{\"account\":\"demo\",\"stockFlowsInItems\":"
                + "[{\"productUid\":200003,\"productName\":\"旺旺雪饼84g\",\"barcode\":\"6920658211029\",\"qty\":3}]}");
        Activity labels = Launch.follow(main, 1);
        labels.findViewById(R.id.stock_flow_print_ll).performClick();
        Activity flows = Launch.follow(labels, 1);
        // Two idles let the flow list load before its first row is clicked.
        Launch.idle(2);
        ((ListView) flows.findViewById(R.id.flow_ls)).performItemClick(null, 0, 0);
        Activity select = Launch.follow(flows, 1);
        assertTrue(Launch.texts(select).toString(), Launch.texts(select).toString().contains("旺旺雪饼84g"));
        // The list is emptied just before OK, so the size check counts only what this OK adds.
        RamState.appSettings.labelPrintProducts.clear();
        select.findViewById(R.id.ok_btn).performClick();
        assertEquals(1, RamState.appSettings.labelPrintProducts.size());
        Product snack = RamState.appSettings.labelPrintProducts.get(0);
        assertEquals(200003L, snack.getSdkProduct().getUid());
        // compareTo is used so that 3 and 3.00 both pass.
        assertEquals(0, new BigDecimal(3).compareTo(snack.getQty()));
    }
}
