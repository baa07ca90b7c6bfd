package cn.valririo.www.service;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.product.DiscardProductListActivityTest;
import cn.valririo.www.database.SyncDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A stock flow another store of the group sent: the notify connection fetches it, the flow sync list shows it for taking in. */
@RunWith(RobolectricTestRunner.class)
public class FlowSyncNoticeTest {

    @Test
    public void aStockFlowTheBranchSentIsListedForTakingIn() throws Exception {
        Activity main = DiscardProductListActivityTest.mainInMode(13); // flow sync, from the sale screen's menu
        // the east store's flow 880001 to this shop, named by the push channel
        SystemServiceTest.noticeFetchedAtRestart(72, 12, "880001", () -> SyncDao.getInstance().count("uid=?", new String[]{"880001"}) > 0);

        Activity list = Launch.follow(main, 1);
        Launch.idle(2);
        assertTrue(Launch.texts(list).toString(), Launch.texts(list).toString().contains("鑫旺食品东城分店"));
        assertEquals(880001L, SyncDao.getInstance().query("uid=?", new String[]{"880001"}).get(0).getStockFlowId());
    }
}
