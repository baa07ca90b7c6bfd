package cn.valririo.www.android_phone_pos.activity.customer.point_mall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.util.ActivityNavigator;
import cn.garravan.valririo.sync.entity.SyncCustomerPointRule;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.SdkCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BasePointExchangeActivityTest {

    private static String member(String number) throws Exception {
        return SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"" + number + "\"}");
    }

    /**
     * A new member of 600 points (the shop's point rule synced) in the points mall, opened over the sale
     * screen that calculates the cart: the product at row picked, its detail's exchange button, then
     * the exchange dialog that the calculation opens, confirmed. Answers the mall.
     */
    private static Activity exchange(String number, int row, String asked) throws Exception {
        SignedInShop.signIn();
        SignedInShop.sync(SyncCustomerPointRule.class);
        ManagerApp.refreshAccount();
        SignedInShop.stub("valririo-api/auth/pad/customer/add",
                "{\"sdkCustomer\":{\"uid\":" + number.substring(1) + ",\"number\":\"" + number + "\",\"name\":\"王积分\",\"point\":600,\"money\":0,\"enable\":1}}");
        SdkCustomer customer = new Gson().fromJson(JsonParser.parseString(member(number)).getAsJsonObject().get("data"), SdkCustomer.class);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity sale = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ActivityNavigator.openPointMallMain(sale, customer);
        Activity mall = Launch.launch(shadowOf(sale).getNextStartedActivity());
        mall.onWindowFocusChanged(true);
        Launch.idle(2);

        RecyclerView products = mall.findViewById(R.id.rv);
        products.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        products.layout(0, 0, 720, 1280);
        products.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent open = shadowOf(mall).getNextStartedActivityForResult().intent;
        Activity detail = Launch.launch(open);
        detail.findViewById(R.id.ok_btn).performClick();
        Launch.idle(2);
        shadowOf(mall).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Launch.idle(3);
        Dialog confirm = Launch.dialogInFront(mall);
        assertEquals(asked, ((TextView) confirm.findViewById(R.id.msg_tv)).getText().toString());
        confirm.findViewById(R.id.ok_btn).performClick();
        Launch.idle(3);
        return mall;
    }

    /** 500 points for 旺旺雪饼: the ticket goes up at once and the server takes the points. */
    @Test
    public void productForPointsOnlyTakesThePointsOnTheServer() throws Exception {
        Activity mall = exchange("M5077", 0, "用500积分兑换此商品");

        assertTrue(mall.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mall).getResultCode());
        assertTrue(member("M5077"), member("M5077").contains("\"point\":100"));
    }

    /**
     * 200 points and 1.00 for 红烧牛肉面: the 1.00 is paid in cash at the checkout, and the server takes the
     * points (and adds the 1 point the 1.00 paid earns under the shop's point rule).
     */
    @Test
    public void productForPointsAndMoneyIsPaidAtTheCheckout() throws Exception {
        Activity mall = exchange("M5078", 1, "用200积分+1元兑换此商品");
        Intent pay = shadowOf(mall).getNextStartedActivityForResult().intent;
        Activity checkout = Launch.launch(pay);
        checkout.onWindowFocusChanged(true);
        Launch.idle(1);
        // the pay guide, shown until it has been closed once; back closes it
        Launch.closePayGuide(checkout);
        Launch.idle(2);
        ((View) Launch.withText(checkout.getWindow().getDecorView(), "现金").getParent()).performClick();
        Launch.idle(2);
        Intent input = shadowOf(checkout).getNextStartedActivity();
        Activity cash = Launch.launch(input);
        assertTrue(Launch.texts(cash).toString(), Launch.texts(cash).contains("剩余应付：1"));
        cash.findViewById(R.id.ok_btn).performClick();
        shadowOf(checkout).receiveResult(input, shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
        Launch.idle(2);
        checkout.findViewById(R.id.finish_btn).performClick();
        Launch.idle(3);
        shadowOf(mall).receiveResult(pay, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        Launch.idle(2);

        assertTrue(mall.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mall).getResultCode());
        assertTrue(member("M5078"), member("M5078").contains("\"point\":401"));
    }
}
