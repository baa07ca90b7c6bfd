package cn.valririo.www.android_phone_pos.activity.hang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.cart.HangOrderManager;
import app.cart.HangReceiptHelper;
import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.mo.SocketHangOrderItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HangGetActivityTest {

    @Test
    public void hungOrderIsStoredAndListedForPickUp() throws Exception {
        SignedInShop.signIn();
        SocketHangOrderItem item = new SocketHangOrderItem();
        item.setUid(11L);
        item.setProductUid(200001L);
        item.setProductName("农夫山泉矿泉水550ml");
        item.setProductSellingPrice(new BigDecimal("2"));
        item.setQuantity(new BigDecimal("3"));
        item.setExistingRemarks(new ArrayList<>());
        item.setDiscount(new BigDecimal("100"));
        item.setNetAmount(new BigDecimal("6"));
        List<SocketHangOrderItem> items = new ArrayList<>();
        items.add(item);
        SocketHangOrder order = new SocketHangOrder();
        order.setUid(7001L);
        order.setSameId(7001L);
        order.setMarkNO("8");
        order.setItems(items);

        HangOrderManager.saveNetHangOrder(order);

        List<HangReceipt> stored = HangReceiptHelper.queryReceipts(null);
        assertEquals(1, stored.size());
        assertEquals("8", stored.get(0).getMarkNO());
        assertEquals(0, new BigDecimal("3").compareTo(stored.get(0).getProducts().get(0).getQty()));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openHangGet(host);
        Activity get = Launch.launch(shadowOf(host).getNextStartedActivity());
        get.onWindowFocusChanged(true);
        Launch.idle(1);
        GridView marks = get.findViewById(R.id.mark_no_gv);
        assertEquals(1, marks.getAdapter().getCount());
        View mark = marks.getAdapter().getView(0, null, marks);
        assertEquals("8", ((TextView) mark).getText().toString());

        marks.performItemClick(mark, 0, 0);
        Intent open = shadowOf(get).getNextStartedActivity();
        assertEquals(HangOrderDetailActivity.class.getName(), open.getComponent().getClassName());
        HangReceipt picked = (HangReceipt) open.getSerializableExtra("hangTable");
        assertEquals("农夫山泉矿泉水550ml", picked.getProducts().get(0).getSdkProduct().getName());
        assertTrue(Launch.launch(open) instanceof HangOrderDetailActivity);
    }
}
