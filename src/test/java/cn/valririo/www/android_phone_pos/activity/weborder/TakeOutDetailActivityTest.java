/*
 * Opens web-order details from a synced takeout list and checks a checkout, a checkout another
 * till already made, a cancellation with refund, and delivery by the platform named deliver_sf.
 * State is checked in OrderCache, in TicketRepository, and through onServer, which returns the
 * push-notification data for the order under message type 2000, looked up by the cached order's
 * id.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.data.dao.OrderCache;
import app.data.dao.TicketRepository;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web order's detail, opened from the takeout list: checking it out (once), cancelling it. */
@RunWith(RobolectricTestRunner.class)
public class TakeOutDetailActivityTest {

    /**
     * Rebuilt before each test by syncWebOrders.
     */
    private Activity takeOut;

    @Before
    public void syncWebOrders() throws Exception {
        takeOut = TakeOutActivityTest.syncedTakeOut();
    }

    /**
     * The reply carries the order as an embedded JSON string, so callers look for escaped quotes
     * such as \"state\"; the order must already be in OrderCache, since its id is taken from
     * there.
     */
    private static String onServer(String orderNo) throws Exception {
        return SignedInShop.stub("PushNotification/v1/Notify/QueryNotifyData", "{\"account\":\"demo\",\"messageType\":2000,"
                + "\"messageIds\":[\"" + OrderCache.getInstance().findByOrderNo(orderNo).getId() + "\"]}");
    }

    @Test
    public void aShippedOrderCheckedOutIsStoredAsATicket() throws Exception {
        Activity detail = TakeOutActivityTest.openOrder(takeOut, "202601200004001");
        detail.findViewById(R.id.order_checkout_tv).performClick();
        Launch.idle(3);

        // After the checkout the server and the cache both hold state 4, and exactly one ticket
        // carries this web order number.
        assertTrue(onServer("202601200004001"), onServer("202601200004001").contains("\\\"state\\\":4"));
        assertEquals(4, (int) OrderCache.getInstance().findByOrderNo("202601200004001").getState());
        assertEquals(1, TicketRepository.getInstance().queryTickets("webOrderNo=?", new String[]{"202601200004001"}).size());
    }

    @Test
    public void anOrderAnotherTillCheckedOutIsNotStoredAgain() throws Exception {
        Activity detail = TakeOutActivityTest.openOrder(takeOut, "202601200006001");
        // The order is completed through pos/v1_02/order/complete before the tap, as another till
        // would do; the checkout then shows takeout_order_have_checkouted, the cache takes state
        // 4, and no ticket is stored.
        SignedInShop.stub("pos/v1_02/order/complete", "{\"account\":\"demo\",\"orderNo\":\"202601200006001\"}");
        detail.findViewById(R.id.order_checkout_tv).performClick();
        Launch.idle(3);

        assertEquals(detail.getString(R.string.takeout_order_have_checkouted),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
        assertEquals(4, (int) OrderCache.getInstance().findByOrderNo("202601200006001").getState());
        assertEquals(0, TicketRepository.getInstance().queryTickets("webOrderNo=?", new String[]{"202601200006001"}).size());
    }

    @Test
    public void aMiniProgramOrderPaidByWechatIsRefundedAndCancelled() throws Exception {
        Activity detail = TakeOutActivityTest.openOrder(takeOut, "202601200005001");
        // right_tv on this order's detail cancels it; the server then holds state 3 together with
        // a refundAmount of 2.
        detail.findViewById(R.id.right_tv).performClick();
        Launch.idle(3);

        String order = onServer("202601200005001");
        assertTrue(order, order.contains("\\\"state\\\":3") && order.contains("\\\"refundAmount\\\":2"));
        assertEquals(3, (int) OrderCache.getInstance().findByOrderNo("202601200005001").getState());
    }

    /** 配送 lists the shop's platforms as the sign-in's sync stored them (config 146); ShunFeng picked lists its goods types, and the one picked sends the order out by ShunFeng. */
    @Test
    public void aShunFengDeliveryOffersThePlatformsGoodsTypes() throws Exception {
        Activity detail = TakeOutActivityTest.openOrder(takeOut, "202601200002001");
        // deliverWith returns the platform list, whose texts must include all four platforms;
        // picking deliver_sf then opens a goods-type list for a result.
        Activity platforms = TakeOutActivityTest.deliverWith(detail, detail.getString(R.string.deliver_sf));
        assertTrue(Launch.texts(platforms).toString(), Launch.texts(platforms).containsAll(java.util.Arrays.asList("自配送", "达达", "蜂鸟配送", "顺丰同城")));
        Launch.idle(2);
        Intent choosing = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity types = Launch.launch(choosing);
        Launch.idle(1);
        assertTrue(Launch.texts(types).toString(), Launch.texts(types).containsAll(java.util.Arrays.asList("快餐", "生鲜", "文件")));
        ((ListView) types.findViewById(R.id.item_ls)).setItemChecked(1, true);
        // Row 1 of the goods types is checked, and the result is passed back to the detail by
        // hand.
        types.findViewById(R.id.ok_btn).performClick();
        shadowOf(detail).receiveResult(choosing, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        Launch.idle(3);

        // The server then reports state 101, and delivertype_tv on the detail shows deliver_sf.
        assertTrue(onServer("202601200002001"), onServer("202601200002001").contains("\\\"state\\\":101"));
        assertEquals(detail.getString(R.string.deliver_sf), ((TextView) detail.findViewById(R.id.delivertype_tv)).getText().toString());
    }
}
