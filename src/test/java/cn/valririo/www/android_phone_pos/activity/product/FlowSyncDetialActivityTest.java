package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.dao.ProductCkDao;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.SyncDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A stock flow the east store sent is taken in: its detail screen's flow-in, confirmed in its dialog. */
@RunWith(RobolectricTestRunner.class)
public class FlowSyncDetialActivityTest {

    /** The detail screen of the east store's flow 880001 (10 of the water, stock 240 on the server), from the flow sync list. */
    static Activity detailOfTheEastFlow() throws Exception {
        return detailFrom(listWithTheEastFlow());
    }

    /** The flow sync list (retail menu 13), showing the east store's flow 880001. */
    static Activity listWithTheEastFlow() throws Exception {
        Activity main = DiscardProductListActivityTest.mainInMode(13); // flow sync
        // the east store's flow 880001: 10 of the water (stock 240 on the server), announced by the push channel at sign-in
        for (int i = 0; i < 10 && ProductCkDao.getInstance().query("syncUid=?", new String[]{"880001"}).isEmpty(); i++) {
            Launch.idle(1);
        }
        Activity list = Launch.follow(main, 1);
        Launch.idle(2);
        assertTrue(Launch.texts(list).toString(), Launch.texts(list).toString().contains("共1款 10件"));
        return list;
    }

    /** The flow's detail screen, opened from its row on the flow sync list. */
    static Activity detailFrom(Activity list) throws Exception {
        ((ListView) list.findViewById(R.id.order_ls)).performItemClick(null, 0, 0);
        Activity detail = Launch.follow(list, 1);
        Launch.idle(2);
        assertTrue(Launch.texts(detail).toString(), Launch.texts(detail).toString().contains("共1款，10件"));
        return detail;
    }

    @Test
    public void aFlowFromTheEastStoreIsTakenIntoStockAndOpensAgainWithItsCount() throws Exception {
        Activity list = listWithTheEastFlow();
        Activity detail = detailFrom(list);
        detail.findViewById(R.id.next_btn).performClick();
        Launch.idle(1);
        Dialog confirm = Launch.dialogInFront(detail);
        confirm.findViewById(R.id.ok_btn).performClick();
        for (int i = 0; i < 20 && SyncDao.getInstance().query("uid=?", new String[]{"880001"}).get(0).getConfirmed() != 1; i++) {
            Launch.idle(1);
        }

        assertEquals(1, SyncDao.getInstance().query("uid=?", new String[]{"880001"}).get(0).getConfirmed());
        assertTrue(SignedInShop.stub("pos/v1/stockFlow/queryStockFlowBySyncUid", "{\"syncUid\":880001}").contains("\"confirmed\":1"));
        assertTrue(SignedInShop.stub("auth/pad/products/get/stock/", "{}").contains("\"productUid\":200001,\"stock\":250"));

        // back on the list, the flow taken in opens again with the 10 counted in (detailFrom reads its total)
        detail.finish();
        Launch.idle(1);
        detailFrom(list);
    }
}
