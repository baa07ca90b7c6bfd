/*
 * Checks that a product costing more points than the member holds is refused on its detail. The
 * mall is opened for member M5001, who holds 120 points, the products tab is chosen and the first
 * product is opened. OK on the detail should show a toast naming both 500 and 120 and leave the
 * detail open.
 */
package cn.valririo.www.android_phone_pos.activity.customer.point_mall;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCustomer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointProductWithTagActivityTest {

    /** Points mall, products: the 500-point product is refused to a member holding 120 points. */
    @Test
    public void productAboveTheMembersPointsIsRefused() throws Exception {
        SignedInShop.signIn();
        String found = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5001\"}");
        SdkCustomer member = new Gson().fromJson(JsonParser.parseString(found).getAsJsonObject().get("data"), SdkCustomer.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openPointMallMain(host, member);
        Activity mall = Launch.launch(shadowOf(host).getNextStartedActivity());
        mall.onWindowFocusChanged(true);
        Launch.idle(2);

        // The products tab is chosen first, so row 0 of the shared list is a product, not a
        // coupon.
        mall.findViewById(R.id.product_tv).performClick();
        RecyclerView products = mall.findViewById(R.id.rv);
        // Measuring and laying out at 720 by 1280 makes the view holder for row 0 exist before it
        // is looked up.
        products.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        products.layout(0, 0, 720, 1280);
        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detail = Launch.launch(shadowOf(mall).getNextStartedActivityForResult().intent);
        // The detail must be the 500-point product before its OK is pressed.
        assertTrue(Launch.texts(detail).toString(), Launch.texts(detail).contains("旺旺雪饼84g"));
        detail.findViewById(R.id.ok_btn).performClick();

        // The toast carries its own view, so its text is read from that view's msg child.
        String toast = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString();
        // Both the price and the member's points must appear, in any wording.
        assertTrue(toast, toast.contains("500") && toast.contains("120"));
        // The refusal leaves the detail open.
        assertFalse(detail.isFinishing());
    }
}
