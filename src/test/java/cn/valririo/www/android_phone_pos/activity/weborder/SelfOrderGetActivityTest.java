package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.data.dao.RestaurantAreaDao;
import app.data.dao.SelfServiceOrderItemDao;
import app.util.DeviceUtil;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItem;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.DatabaseProvider;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The self-service orders the sale screen's notice opens: one order, edited into the sale's cart. */
@RunWith(RobolectricTestRunner.class)
public class SelfOrderGetActivityTest {

    @Test
    public void aSelfServiceOrderEditedGoesIntoTheCartWithItsTable() throws Exception {
        SignedInShop.signIn();
        SdkRestaurantArea area = new SdkRestaurantArea();
        area.setUid(7101);
        area.setName("露台");
        SdkRestaurantTable table = new SdkRestaurantTable();
        table.setUid(7102);
        table.setName("T1");
        table.setRestaurantAreaUid(7101);
        area.setSdkRestaurantTables(new ArrayList<>(List.of(table)));
        RestaurantAreaDao.getInstance().insert(area);
        RamState.restaurantAreas = RestaurantAreaDao.getInstance().query("areaType is null OR areaType=?", new String[]{"0"});
        // the order as the sync stores it: scanned at table T1, two bottles of water
        DatabaseProvider.getDatabase().execSQL("INSERT INTO selfServiceOrder(orderNo, customerName, customerTel, peopleNum, restaurantAreaName, restaurantTableName, comment, createTime, status) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{"SO7001", "周七", "13922227001", 0, "露台", "T1", "少冰", "2026-01-20 12:00:00", 0});
        SyncSelfServiceOrderItem item = new SyncSelfServiceOrderItem();
        item.setId(7001);
        item.setOrderNo("SO7001");
        item.setProductUid(200001);
        item.setProductName("农夫山泉矿泉水550ml");
        item.setProductQuantity(new BigDecimal(2));
        SelfServiceOrderItemDao.getInstance().insert(item);

        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        DeviceUtil.resetClickTime();
        main.findViewById(R.id.self_order_ntf_ll).performClick();
        Intent opening = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity orders = Launch.launch(opening);
        orders.onWindowFocusChanged(true);
        Launch.idle(2);
        assertTrue(Launch.texts(orders).toString(), Launch.texts(orders).contains("露台 T1") && Launch.texts(orders).contains("少冰"));

        DeviceUtil.resetClickTime();
        orders.findViewById(R.id.btn_edit).performClick();
        Launch.idle(3);

        assertTrue(orders.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(orders).getResultCode());
        assertEquals(1, RamState.sessionData.saleData.products.size());
        assertEquals(0, new BigDecimal(2).compareTo(RamState.sessionData.saleData.products.get(0).getQty()));
        assertEquals("T1", RamState.sessionData.saleData.restaurantTables.get(0).getName());
        assertEquals("少冰", RamState.sessionData.saleData.remarkText);
    }
}
