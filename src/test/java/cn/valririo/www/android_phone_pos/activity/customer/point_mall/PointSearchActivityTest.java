/*
 * Searches the products tab of the points mall. The mall is opened for member M5001 and the
 * products tab is chosen, and then the top right icon opens the search screen. Typing 雪饼 and
 * sending an Enter key down should leave exactly one exchange rule, the one for 旺旺雪饼84g.
 */
package cn.valririo.www.android_phone_pos.activity.customer.point_mall;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointSearchActivityTest {

    /** Points mall, search on the products tab: a word of the product's name finds its exchange rule. */
    @Test
    public void productNameFindsItsExchange() throws Exception {
        SignedInShop.signIn();
        String found = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5001\"}");
        SdkCustomer member = new Gson().fromJson(JsonParser.parseString(found).getAsJsonObject().get("data"), SdkCustomer.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openPointMallMain(host, member);
        Activity mall = Launch.launch(shadowOf(host).getNextStartedActivity());
        mall.onWindowFocusChanged(true);
        Launch.idle(2);
        mall.findViewById(R.id.product_tv).performClick();
        // The products tab is chosen before the icon, so the search that opens is over products.
        mall.findViewById(R.id.right_iv).performClick();
        Activity search = Launch.launch(shadowOf(mall).getNextStartedActivity());

        EditText keyword = search.findViewById(R.id.keyword_et);
        keyword.setText("雪饼");
        // Only the Enter key-down is dispatched, so the search is expected to run on it.
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView rules = search.findViewById(R.id.rv);
        rules.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        // Layout makes the result rows into views, so that Launch.texts below can see their text.
        rules.layout(0, 0, 720, 1280);

        // The count comes from the adapter, so rows beyond the laid-out area would still be
        // counted.
        assertEquals(1, rules.getAdapter().getItemCount());
        assertTrue(Launch.texts(search).toString(), Launch.texts(search).toString().contains("旺旺雪饼84g"));
    }
}
