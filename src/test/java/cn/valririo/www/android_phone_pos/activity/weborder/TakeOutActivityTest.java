/*
 * Drives the takeout web-order list from start to end: sign in, wait until the push channel has
 * stored its stamps, open the list, run the web-order sync on the settings screen, and lay the
 * list out so that its rows have view holders. The static helpers syncedTakeOut, openOrder and
 * deliverWith are shared with the other weborder tests, which reach an order's detail and its
 * delivery platforms the same way. The tests check the synced count, receiving an order, self
 * delivery, a cancelled delivery and the state filter. Each order's state is read both from the
 * server's reply and from OrderCache.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.util.ActivityNavigator;
import app.data.dao.NotifyFlagDao;
import app.data.dao.OrderCache;
import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.ProductOrderAndItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TakeOutActivityTest {

    /**
     * Both fields are set again before each test by syncWebOrders; orders is the list's
     * RecyclerView, already laid out so its holders can be found.
     */
    private Activity takeOut;
    private RecyclerView orders;

    @Before
    public void syncWebOrders() throws Exception {
        takeOut = syncedTakeOut();
        orders = takeOut.findViewById(R.id.orders_recyclerview);
    }

    /** Takeout orders, settings, "sync web orders": the server's orders come back into the list. */
    static Activity syncedTakeOut() throws Exception {
        // The one-argument form signs in first; the two-argument form expects a shop that is
        // already signed in.
        SignedInShop.signIn();
        // A bare Activity is enough as the host, because only the intents it starts are read.
        return syncedTakeOut(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** As syncedTakeOut, the list opened from the given screen of the signed-in shop. */
    static Activity syncedTakeOut(Activity host) throws Exception {
        // the push channel's first sync stores its stamps: the sync asks for the web orders after the one of type 2000
        for (int i = 0; i < 60 && NotifyFlagDao.getInstance().queryList("messageType=?", new String[]{"2000"}).isEmpty(); i++) {
            // The loop idles one step at a time for at most 60 steps and ends without failing if
            // the stamp never appears.
            Launch.idle(1);
        }
        // openTakeOut starts the list with a plain start, so its intent comes from
        // getNextStartedActivity.
        ActivityNavigator.openTakeOut(host);
        Activity takeOut = Launch.launch(shadowOf(host).getNextStartedActivity());
        // Window focus is signalled by hand, as a screen on the device would get it, before the
        // first idle step.
        takeOut.onWindowFocusChanged(true);
        Launch.idle(1);

        // The settings screen is opened for a result; the test runner does not pass results
        // between activities by itself, so receiveResult below hands it back to the list.
        takeOut.findViewById(R.id.right_tv_setting).performClick();
        Intent open = shadowOf(takeOut).getNextStartedActivityForResult().intent;
        Activity setting = Launch.launch(open);
        setting.findViewById(R.id.sync_web_order_btn).performClick();
        Launch.idle(3);
        // Back is pressed before the result is read, so the result includes whatever the settings
        // screen sets when it closes.
        setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(takeOut).receiveResult(open, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        Launch.idle(3);
        // Without this layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null for every position.
        layOut(takeOut.findViewById(R.id.orders_recyclerview));
        return takeOut;
    }

    /**
     * Measures and lays out the view at exactly 720 by 4000 pixels; the tall height lets the rows
     * the tests tap get holders.
     */
    private static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
    }

    /** Taps the web order of the number in the list: its detail. */
    static Activity openOrder(Activity takeOut, String orderNo) throws Exception {
        RecyclerView orders = takeOut.findViewById(R.id.orders_recyclerview);
        for (int i = 0; i < orders.getAdapter().getItemCount(); i++) {
            // Each row is tapped in turn and the intent it started is inspected; rows that do not
            // match leave their detail intent taken from the queue but not launched.
            orders.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent next = shadowOf(takeOut).getNextStartedActivityForResult().intent;
            // The detail intent carries the order as the serializable extra args_order, and that
            // order's number decides the match.
            if (((ProductOrderAndItems) next.getSerializableExtra("args_order")).getOrderNo().equals(orderNo)) {
                return Launch.launch(next);
            }
        }
        // An order that is not in the list fails the calling test instead of returning null.
        throw new AssertionError("not listed: " + orderNo);
    }

    /**
     * Taps 配送 on the order's detail and picks the platform of that name in the list it opens: the
     * shop's delivery platforms as the sign-in's sync stored them (config 146: its own riders, DADA,
     * FengNiao and ShunFeng). Returns the list.
     */
    static Activity deliverWith(Activity detail, String platform) throws Exception {
        DeviceUtil.resetClickTime();
        // order_delivery_tv opens the platform list for a result.
        detail.findViewById(R.id.order_delivery_tv).performClick();
        Launch.idle(1);
        Intent choosing = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity platforms = Launch.launch(choosing);
        ListView rows = platforms.findViewById(R.id.item_ls);
        for (int i = 0; i < rows.getCount(); i++) {
            // A row ends checked only when its item equals the given name; if the name is absent,
            // no row is checked.
            rows.setItemChecked(i, platform.equals(rows.getItemAtPosition(i)));
        }
        platforms.findViewById(R.id.ok_btn).performClick();
        // The choice is handed back to the detail by hand; callers idle afterwards so the detail
        // can act on it. The platform list is returned so callers can read its texts.
        shadowOf(detail).receiveResult(choosing, shadowOf(platforms).getResultCode(), shadowOf(platforms).getResultIntent());
        return platforms;
    }

    @Test
    public void syncedWebOrdersAreListed() {
        // Ten is the count right after the sync, before any state filter has been chosen.
        assertEquals(10, orders.getAdapter().getItemCount());
        // an order the push server never announced to this till (data.json: no notice for it) comes with the sync
        assertNotNull(OrderCache.getInstance().findByOrderNo("202601200005001"));
        assertTrue(Launch.texts(takeOut).toString(), Launch.texts(takeOut).contains("13922223333"));
    }

    @Test
    public void aNewOrderReceivedOnItsDetailIsToBeCooked() throws Exception {
        Activity detail = openOrder(takeOut, "202601200001001");
        // The receive button on the detail moves the order on; afterwards both the server and the
        // cache report state 8, and the delivery button is enabled.
        detail.findViewById(R.id.order_receive_tv).performClick();
        Launch.idle(2);

        // The order is read again through the reply SignedInShop.stub gives for queryOrderByNo, so
        // the server's copy is checked alongside OrderCache.
        assertTrue(SignedInShop.stub("pos/v1/productOrder/queryOrderByNo",
                "{\"account\":\"demo\",\"orderNo\":\"202601200001001\"}").contains("\"state\":8"));
        assertEquals(8, (int) OrderCache.getInstance().findByOrderNo("202601200001001").getState());
        assertTrue(detail.findViewById(R.id.order_delivery_tv).isEnabled());
    }

    @Test
    public void anOrderTheShopDeliversItselfIsShippedAndToBeCheckedOut() throws Exception {
        Activity detail = openOrder(takeOut, "202601200003001");
        // Picking deliver_self opens no further list, unlike deliver_sf in
        // TakeOutDetailActivityTest; state 2 then follows on the server and in the cache.
        deliverWith(detail, detail.getString(R.string.deliver_self));
        Launch.idle(3);

        assertTrue(SignedInShop.stub("pos/v1/productOrder/queryOrderByNo",
                "{\"account\":\"demo\",\"orderNo\":\"202601200003001\"}").contains("\"state\":2"));
        assertEquals(2, (int) OrderCache.getInstance().findByOrderNo("202601200003001").getState());
        // paid online: the shop is offered to check it out now
        assertNotNull(Launch.withText(Launch.dialogInFront(detail).getWindow().getDecorView(),
                detail.getString(R.string.takeout_order_checkout_warning)));
    }

    @Test
    public void aDeliveryCancelledOnItsDetailLeavesTheOrderToDeliverAgain() throws Exception {
        // a received order (to be cooked) goes out with DADA
        Activity detail = openOrder(takeOut, "202601200002001");
        deliverWith(detail, detail.getString(R.string.deliver_dada));
        Launch.idle(3);
        // deliver_ll opens the delivery screen of the order that was just sent out, and its cancel
        // button asks for a reason from a list.
        detail.findViewById(R.id.deliver_ll).performClick();
        Activity deliver = Launch.launch(shadowOf(detail).getNextStartedActivityForResult().intent);
        Launch.idle(2);
        DeviceUtil.resetClickTime();
        deliver.findViewById(R.id.btnCancel).performClick();
        Launch.idle(2);
        // The reason list is opened for a result; row 0 is checked and the result is routed back
        // by hand, the same way as the platform choice.
        Intent choosing = shadowOf(deliver).getNextStartedActivityForResult().intent;
        Activity reasons = Launch.launch(choosing);
        ((ListView) reasons.findViewById(R.id.item_ls)).setItemChecked(0, true);
        reasons.findViewById(R.id.ok_btn).performClick();
        shadowOf(deliver).receiveResult(choosing, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
        Launch.idle(3);

        assertTrue(SignedInShop.stub("pos/v1/productOrder/queryOrderByNo",
                "{\"account\":\"demo\",\"orderNo\":\"202601200002001\"}").contains("\"state\":-1"));
        // After the cancel, state -1 is on the server and in the cache, and btnCancel now reads
        // re_deliver, so the same screen offers to send the order out again.
        assertEquals(-1, (int) OrderCache.getInstance().findByOrderNo("202601200002001").getState());
        assertEquals(deliver.getString(R.string.re_deliver), ((TextView) deliver.findViewById(R.id.btnCancel)).getText().toString());
    }

    @Test
    public void theOrdersAreFilteredByTheStateSelected() throws Exception {
        // The state selector opens for a result; following the order of states listed below,
        // position 4 is cancelled.
        takeOut.findViewById(R.id.right_tv_select).performClick();
        Intent selecting = shadowOf(takeOut).getNextStartedActivityForResult().intent;
        Activity selector = Launch.launch(selecting);
        RecyclerView states = selector.findViewById(R.id.state_recyclerview);
        layOut(states);
        // the states: to receive, to cook, to ship, to check out, cancelled, completed
        states.findViewHolderForAdapterPosition(4).itemView.performClick();
        // select_tv confirms the choice, and its result is passed back to the list by hand.
        selector.findViewById(R.id.select_tv).performClick();
        shadowOf(takeOut).receiveResult(selecting, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        Launch.idle(2);

        // None of the synced orders is cancelled, so the filtered list is empty.
        assertEquals(0, orders.getAdapter().getItemCount());
    }

    /** The selector opened again on the state chosen before offers its batch action only for a batch state. */
    @Test
    public void theBatchButtonIsOfferedOnlyForABatchStateChosenBefore() throws Exception {
        // to receive (a batch state), then cancelled (none)
        for (int position : new int[]{0, 4}) {
            // Each pass applies one state and then opens the selector again, which starts on that
            // choice; batch_tv should show after position 0 and be gone after position 4.
            takeOut.findViewById(R.id.right_tv_select).performClick();
            Intent selecting = shadowOf(takeOut).getNextStartedActivityForResult().intent;
            Activity selector = Launch.launch(selecting);
            RecyclerView states = selector.findViewById(R.id.state_recyclerview);
            layOut(states);
            states.findViewHolderForAdapterPosition(position).itemView.performClick();
            selector.findViewById(R.id.select_tv).performClick();
            shadowOf(takeOut).receiveResult(selecting, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
            Launch.idle(2);

            takeOut.findViewById(R.id.right_tv_select).performClick();
            Activity again = Launch.launch(shadowOf(takeOut).getNextStartedActivityForResult().intent);
            assertEquals(position == 0 ? View.VISIBLE : View.GONE, again.findViewById(R.id.batch_tv).getVisibility());
        }
    }
}
