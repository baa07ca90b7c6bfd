/*
 * Buys a coupon with points in the points mall and checks the member's points on the server.
 * Member M5001 is fetched from the stubbed get call, and the mall is opened from a bare host
 * activity through ActivityNavigator. After the switch to the coupon tab, the first coupon's
 * exchange button opens a detail for a result. The detail's OK result is handed back to the mall.
 * The member fetched again should then hold 20 points, and the mall should finish.
 */
package cn.valririo.www.android_phone_pos.activity.customer.point_mall;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCustomer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointMallMainActivityTest {

    /** Points mall, coupons: the member's 120 points buy the 100-point coupon; the server takes the points. */
    @Test
    public void couponBoughtWithPointsTakesThePointsOnTheServer() throws Exception {
        SignedInShop.signIn();
        String found = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5001\"}");
        SdkCustomer member = new Gson().fromJson(JsonParser.parseString(found).getAsJsonObject().get("data"), SdkCustomer.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openPointMallMain(host, member);
        Activity mall = Launch.launch(shadowOf(host).getNextStartedActivity());
        mall.onWindowFocusChanged(true);
        Launch.idle(2);

        mall.findViewById(R.id.coupon_tv).performClick();
        RecyclerView coupons = mall.findViewById(R.id.rv);
        // The list is measured and laid out by hand at 720 by 1280 so that it creates view
        // holders; findViewHolderForAdapterPosition returns null for rows not laid out.
        coupons.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        coupons.layout(0, 0, 720, 1280);
        // The exchange button inside the item is clicked, not the item itself.
        coupons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.exchange_btn).performClick();
        Intent open = shadowOf(mall).getNextStartedActivityForResult().intent;
        Activity detail = Launch.launch(open);
        detail.findViewById(R.id.ok_btn).performClick();
        Launch.idle(2);
        // The mall makes the exchange only after the detail's result is passed back to it here.
        shadowOf(mall).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Launch.idle(3);

        String after = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5001\"}");
        // 120 points less the 100 the coupon costs leaves 20, which is looked for as text in the
        // raw answer.
        assertTrue(after, after.contains("\"point\":20"));
        assertTrue(mall.isFinishing());
    }
}
