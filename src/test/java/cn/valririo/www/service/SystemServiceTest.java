package cn.valririo.www.service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.dao.OrderCache;
import app.lib.core.dao.NotifyRecordDao;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The notify connection of SystemService: a web order the server holds, not yet received, reaches the till after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SystemServiceTest {

    @Test
    public void aWebOrderNotYetReceivedReachesTheTillAfterSignIn() throws Exception {
        SignedInShop.signIn();
        // the server's new web order 9001, announced by the push channel at the till's initial sync
        for (int i = 0; i < 10 && (OrderCache.getInstance().findByOrderNo("202601200001001") == null
                || !NotifyRecordDao.getInstance().queryUnprocessed().isEmpty()); i++) {
            Launch.idle(1);
        }

        assertNotNull(OrderCache.getInstance().findByOrderNo("202601200001001"));
        assertTrue(NotifyRecordDao.getInstance().queryUnprocessed().isEmpty());
        // signed received on the server
        assertTrue(SignedInShop.stub("pos/v1/productOrder/queryOrderByNo",
                "{\"account\":\"demo\",\"orderNo\":\"202601200001001\"}").contains("\"state\":1"));
    }
}
