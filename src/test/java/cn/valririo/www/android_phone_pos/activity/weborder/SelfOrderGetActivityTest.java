package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.DeviceUtil;
import com.squareup.otto.Subscribe;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The self-service orders the sale screen's notice opens: the shop's order edited into the sale's cart, a new one listed. */
@RunWith(RobolectricTestRunner.class)
public class SelfOrderGetActivityTest {

    /** The sale screen's self-order notice tapped: the self-orders screen, loaded. */
    private static Activity selfOrdersOf(Activity main) throws Exception {
        DeviceUtil.resetClickTime();
        main.findViewById(R.id.self_order_ntf_ll).performClick();
        Intent opening = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity orders = Launch.launch(opening);
        orders.onWindowFocusChanged(true);
        Launch.idle(2);
        return orders;
    }

    /** The shop's self-order SO8001 as the sync stores it: table 大厅 T1, 2 x 可口可乐 (3.00) and 1 x 旺旺雪饼 (5.50). */
    @Test
    public void aSelfServiceOrderEditedGoesIntoTheCartWithItsTable() throws Exception {
        SignedInShop.signIn();

        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Activity orders = selfOrdersOf(main);
        assertTrue(Launch.texts(orders).toString(), Launch.texts(orders).contains("大厅 T1 人数：2") && Launch.texts(orders).contains("少冰"));

        DeviceUtil.resetClickTime();
        orders.findViewById(R.id.btn_edit).performClick();
        Launch.idle(3);

        assertTrue(orders.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(orders).getResultCode());
        assertEquals(2, RamState.sessionData.saleData.products.size());
        assertEquals(0, new BigDecimal("11.5").compareTo(RamState.sessionData.saleData.products.stream()
                .map(p -> p.getSdkProduct().getSellPrice().multiply(p.getQty())).reduce(BigDecimal.ZERO, BigDecimal::add)));
        assertEquals("T1", RamState.sessionData.saleData.restaurantTables.get(0).getName());
        assertEquals("少冰", RamState.sessionData.saleData.remarkText);
    }

    /**
     * A self-order stored on the stand-in while the sale screen is open, its item and then the order:
     * the push server announces each, the till syncs them and announces the order as the sale screen
     * waits for (RefreshEvent TYPE_REFRESH_SELF_ORDER); the self-orders list it after the shop's
     * SO8001, which was placed later, with its item once, though the second sync brings the item again.
     */
    @Test
    public void aSelfOrderStoredOnTheServerIsListedOnTheTill() throws Exception {
        SignedInShop.signIn();
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        List<String> announced = new CopyOnWriteArrayList<>();
        List<Integer> synced = new CopyOnWriteArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void on(RefreshEvent event) {
                if (event.getType() == RefreshEvent.TYPE_REFRESH_SELF_ORDER) {
                    event.getSyncSelfServiceOrders().forEach(o -> announced.add(o.getOrderNo()));
                } else if (event.getType() == RefreshEvent.TYPE_PRODUCT) {
                    synced.add(event.getType());
                }
            }
        };
        BusProvider.getInstance().register(listener);
        SignedInShop.stub("valririo-api2/pos/v1/sync/upload", "{\"account\":\"demo\",\"entity\":\"SyncSelfServiceOrderItem\",\"rows\":[{\"orderNo\":\"SO8002\","
                + "\"productUid\":200001,\"productName\":\"农夫山泉矿泉水550ml\",\"productQuantity\":3}]}");
        SignedInShop.stub("valririo-api2/pos/v1/sync/upload", "{\"account\":\"demo\",\"entity\":\"SyncSelfServiceOrder\",\"rows\":[{\"orderNo\":\"SO8002\","
                + "\"restaurantAreaName\":\"大厅\",\"restaurantTableName\":\"T2\",\"createTime\":\"2026-01-20 10:30:00\",\"status\":0}]}");
        for (int i = 0; i < 10 && (!announced.contains("SO8002") || synced.size() < 2); i++) {
            Launch.idle(1);
        }
        BusProvider.getInstance().unregister(listener);
        assertTrue(announced.toString(), announced.contains("SO8002"));

        Activity orders = selfOrdersOf(main);
        DeviceUtil.resetClickTime();
        orders.findViewById(R.id.tv_next_order).performClick();
        assertTrue(Launch.texts(orders).toString(), Launch.texts(orders).contains("大厅 T2"));
        assertTrue(Launch.texts(orders).toString(), Launch.texts(orders).contains("10:30:00 共 1 种，3 件"));
    }
}
