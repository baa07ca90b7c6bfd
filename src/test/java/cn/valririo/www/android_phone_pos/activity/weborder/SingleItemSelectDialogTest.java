package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.data.dao.OrderCache;
import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The takeout list's state button of an order to be cooked: sent to the kitchen, then delivered;
 * with more than one delivery platform it asks which (SingleItemSelectDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class SingleItemSelectDialogTest {

    private Activity takeOut;

    /** Sends the order of the customer's phone to the kitchen, then to be delivered: the dialog asking the platform. */
    private Dialog askThePlatform(String phone) throws Exception {
        // the shop's delivery platforms as the sign-in's sync stored them (config 146): its own, DADA, FengNiao and ShunFeng
        takeOut = TakeOutActivityTest.syncedTakeOut();
        View order = orderRow(phone);
        order.findViewById(R.id.order_state_tv).performClick(); // to the kitchen
        confirm();
        order.findViewById(R.id.order_state_tv).performClick(); // delivered
        confirm();
        return Launch.dialogInFront(takeOut);
    }

    /** The list row of the order of the customer's phone. */
    private View orderRow(String phone) {
        RecyclerView orders = takeOut.findViewById(R.id.orders_recyclerview);
        for (int i = 0; i < orders.getAdapter().getItemCount(); i++) {
            View row = orders.findViewHolderForAdapterPosition(i).itemView;
            if (Launch.withText(row, phone) != null) {
                return row;
            }
        }
        throw new AssertionError("not listed: " + phone);
    }

    private void confirm() {
        Launch.idle(1);
        DeviceUtil.resetClickTime();
        Launch.dialogInFront(takeOut).findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
    }

    @Test
    public void thePlatformPickedTakesTheDelivery() throws Exception {
        Dialog platforms = askThePlatform("13922224444");
        RecyclerView rows = platforms.findViewById(R.id.recyclerview);
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1000);
        assertEquals(4, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        DeviceUtil.resetClickTime();
        platforms.findViewById(R.id.btn_confirm).performClick();
        Launch.idle(3);

        assertTrue(SignedInShop.stub("pos/v1/productOrder/queryOrderByNo",
                "{\"account\":\"demo\",\"orderNo\":\"202601200002001\"}").contains("\"state\":101"));
        assertEquals(101, (int) OrderCache.getInstance().findByOrderNo("202601200002001").getState());
    }

    @Test
    public void noPlatformPickedIsRefused() throws Exception {
        Dialog platforms = askThePlatform("13922225555");
        platforms.findViewById(R.id.btn_confirm).performClick();
        Launch.idle(1);

        assertTrue(platforms.isShowing());
        assertEquals(takeOut.getString(R.string.must_select_one_item),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
    }
}
