/*
 * A Robolectric test that opens the east store's flow detail through FlowSyncDetialActivityTest
 * and refuses the flow on its operate screen with a remark. It then checks three things: the local
 * sync row, the flow as the server reports it, and the product's stock, which must still be 240.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.SyncDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The east store's flow refused from its settings (the detail screen's title button), with a remark. */
@RunWith(RobolectricTestRunner.class)
public class FlowSyncOperateActivityTest {

    @Test
    public void aFlowRefusedInItsSettingsLeavesTheStock() throws Exception {
        Activity detail = FlowSyncDetialActivityTest.detailOfTheEastFlow();
        detail.findViewById(R.id.right_iv).performClick();
        Activity operate = Launch.follow(detail, 1);
        operate.findViewById(R.id.refuseBtn).performClick();
        // The remark screen's result is handed back to the operate screen through answer, carrying
        // the remark with it.
        DiscardProductListActivityTest.answer(operate, Activity.RESULT_OK, new Intent().putExtra("remark", "少了两箱"));
        // The test polls for up to 20 idles until the local sync row's confirmed value becomes 2,
        // the value this test expects after a refusal.
        for (int i = 0; i < 20 && SyncDao.getInstance().query("uid=?", new String[]{"880001"}).get(0).getConfirmed() != 2; i++) {
            Launch.idle(1);
        }

        assertEquals(2, SyncDao.getInstance().query("uid=?", new String[]{"880001"}).get(0).getConfirmed());
        assertTrue(SignedInShop.stub("pos/v1/stockFlow/queryStockFlowBySyncUid", "{\"syncUid\":880001}").contains("\"confirmed\":2"));
        // 240 is the stock the flow was announced with; the test that takes the flow in expects
        // 250 instead.
        assertTrue(SignedInShop.stub("auth/pad/products/get/stock/", "{}").contains("\"productUid\":200001,\"stock\":240"));
    }
}
