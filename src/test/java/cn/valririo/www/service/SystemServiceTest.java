package cn.valririo.www.service;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.dao.OrderCache;
import app.lib.core.dao.NotifyRecordDao;
import app.data.dao.DatabaseHelper;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivityTest;
import cn.valririo.www.database.DatabaseProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The notify connection of SystemService: a web order the server holds, not yet received, reaches the
 * till after sign-in; its ticket upload: a sale stored on the till is sent to the server.
 */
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

    /** A cash sale on the retail screen is sent to the server in the background and marked sent on the till. */
    @Test
    public void aCashSaleReachesTheServerAsATicket() throws Exception {
        SignedInShop.signIn();
        CheckoutNewActivityTest.paidInCash(CheckoutNewActivityTest.openCheckoutWithWater());
        Cursor c = DatabaseProvider.getDatabase().rawQuery("SELECT datetime, sn FROM ticket ORDER BY id DESC", null);
        c.moveToFirst();
        String datetime = c.getString(0);
        String sn = c.getString(1);
        c.close();
        for (int i = 0; i < 15 && DatabaseHelper.countUnsentTickets() > 0; i++) {
            Launch.idle(1);
        }

        assertEquals(1, DatabaseHelper.countRows("ticket", "sn=? AND sentState=?", new String[]{sn, "0"}));
        String day = datetime.substring(0, 10);
        String held = SignedInShop.stub("pos/v1/ticket/queryCustomerHistoryTickets",
                "{\"account\":\"demo\",\"customerUid\":0,\"startTime\":\"" + day + "\",\"endTime\":\"" + day + "\"}");
        assertTrue(held, held.contains("{\"datetime\":\"" + datetime + "\",\"refund\":0,\"sn\":\"" + sn + "\",\"totalAmount\":2"));
    }
}
