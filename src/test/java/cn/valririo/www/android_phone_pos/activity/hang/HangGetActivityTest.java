package cn.valririo.www.android_phone_pos.activity.hang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.HangReceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HangGetActivityTest {

    /** The sale screen: a product in the cart, hang it under mark 8, then get hang orders: 8 is listed and opens. */
    @Test
    public void hungOrderIsListedForPickUpAndOpens() throws Exception {
        SignedInShop.signIn();
        // sells as a shop account: a master account may not sell (masterAccountCannotSell)
        RamState.account.setIsMaster(false);
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        DeviceUtil.resetClickTime();
        ListView products = main.findViewById(R.id.product_ls);
        products.performItemClick(null, 0, products.getAdapter().getItemId(0));
        Launch.idle(1);

        main.findViewById(R.id.hang_tv).performClick();
        Intent markNo = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity popup = Launch.launch(markNo);
        popup.findViewById(R.id.num_8).performClick();
        popup.findViewById(R.id.ok_btn).performClick();
        shadowOf(main).receiveResult(markNo, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        Launch.idle(2);
        assertEquals(0, RamState.sessionData.saleData.productList.size());

        main.findViewById(R.id.hang_get_iv).performClick();
        Activity get = Launch.launch(shadowOf(main).getNextStartedActivityForResult().intent);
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
