package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.data.dao.OrderCache;
import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A received web order sent out with a delivery platform that takes parcels (FengNiao, type 2): the
 * order's detail asks for the parcels' count and weight (DeliverPackageFragment) before the delivery
 * order goes to the platform.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliverPackageFragmentTest {

    private Activity detail;
    private View parcels;

    /** Delivers the received order of the number with FengNiao: the parcels' form in front. */
    private void deliverWithFengNiao(String orderNo) throws Exception {
        Activity takeOut = TakeOutActivityTest.syncedTakeOut();
        detail = TakeOutActivityTest.openOrder(takeOut, orderNo);
        TakeOutActivityTest.deliverWith(detail, detail.getString(R.string.deliver_fengniao));
        Launch.idle(1);
        parcels = ((BaseActivity) detail).currentFragment.getView();
    }

    private void key(int id) {
        DeviceUtil.resetClickTime();
        parcels.findViewById(id).performClick();
    }

    private String logisticsOrder() throws Exception {
        return SignedInShop.stub("pos/v1/logisticsOrder/queryOrderDetail", "{\"account\":\"demo\",\"logisticsOrderUid\":"
                + OrderCache.getInstance().findByOrderNo("202601200008001").getLogisticsOrderUid() + "}");
    }

    @Test
    public void theParcelsTypedGoWithTheDeliveryOrder() throws Exception {
        deliverWithFengNiao("202601200008001");
        assertEquals("3", ((TextView) parcels.findViewById(R.id.qty_et)).getText().toString());
        parcels.findViewById(R.id.weight_ll).performClick();
        key(R.id.num_2);
        key(R.id.ok_btn);
        Launch.idle(3);

        assertTrue(SignedInShop.stub("pos/v1/productOrder/queryOrderByNo",
                "{\"account\":\"demo\",\"orderNo\":\"202601200008001\"}").contains("\"state\":101"));
        String sent = logisticsOrder();
        assertTrue(sent, sent.contains("\"cargoNum\":3") && sent.contains("\"cargoWeight\":2") && sent.contains("\"isNeedPackage\":1"));
    }

    /** No weight typed: the parcels form refuses with the app's message and the order stays received. */
    @Test
    public void aDeliveryWithoutWeightIsRefused() throws Exception {
        deliverWithFengNiao("202601200008001");
        key(R.id.ok_btn);
        Launch.idle(1);

        assertEquals(detail.getString(R.string.weight_error),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
        assertTrue(SignedInShop.stub("pos/v1/productOrder/queryOrderByNo",
                "{\"account\":\"demo\",\"orderNo\":\"202601200008001\"}").contains("\"state\":8"));
    }

    /** On the retail sale screen a delivery that takes parcels (event 43) asks for them there too. */
    @Test
    public void theSaleScreenAsksForTheParcelsOfADelivery() throws Exception {
        TakeOutActivityTest.syncedTakeOut();
        BaseActivity main = (BaseActivity) Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        RefreshEvent event = new RefreshEvent();
        event.setType(43);
        event.setContent("202601200008001");
        BusProvider.getInstance().post(event);
        Launch.idle(1);
        assertEquals("3", ((TextView) main.currentFragment.getView().findViewById(R.id.qty_et)).getText().toString());
    }
}
