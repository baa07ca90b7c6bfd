/*
 * Pays a sale for member M5001 at checkout, then opens the member's detail and history screens to
 * check that the sale is listed with its amount. The member is read from the server and applied to
 * the sale, and one product matching 农夫 is added. Checkout's ok button completes the sale. The
 * detail screen takes the member as the sdkCustomer extra, and its history button opens the order
 * list.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.checkout.sale.SellingManager;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerHistoryOrderListActivityTest {

    /** A sale paid from the member's balance, then the member's detail, history: the sale is listed with its amount. */
    @Test
    public void salePaidByTheMemberIsInTheHistory() throws Exception {
        SignedInShop.signIn();
        String found = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5001\"}");
        SdkCustomer member = new Gson().fromJson(JsonParser.parseString(found).getAsJsonObject().get("data"), SdkCustomer.class);
        RamState.sessionData.saleData.customer = member;
        SellingManager.applyCustomer(member);
        RamState.sessionData.addProduct(RamState.sessionData.searchProducts("农夫", 0).get(0));
        Activity checkout = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class));
        checkout.onWindowFocusChanged(true);
        // Checkout's ok button pays the sale; after the idle, checkout must be closing before the
        // history is read.
        checkout.findViewById(R.id.ok_btn).performClick();
        Launch.idle(3);
        assertTrue(checkout.isFinishing());

        Activity detail = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivityNew.class)
                .putExtra("sdkCustomer", member));
        // The history screen is started plainly, so getNextStartedActivity returns its intent.
        detail.findViewById(R.id.history_btn).performClick();
        Activity history = Launch.launch(shadowOf(detail).getNextStartedActivity());
        // Focus is given by hand and a short idle follows, before the order list is read.
        history.onWindowFocusChanged(true);
        Launch.idle(2);

        ListView orders = history.findViewById(R.id.order_ls);
        // Only the one sale made above is expected for this member.
        assertEquals(1, orders.getAdapter().getCount());
        View row = orders.getAdapter().getView(0, null, orders);
        // The amount is matched by its end, so any sign or prefix shown before 1.9 does not affect
        // the check.
        assertTrue(((TextView) row.findViewById(R.id.amount_tv)).getText().toString().endsWith("1.9"));
    }
}
