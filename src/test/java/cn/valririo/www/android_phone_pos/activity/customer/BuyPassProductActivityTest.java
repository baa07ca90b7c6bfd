package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.widget.ListView;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyPassProductActivityTest {

    /** The shop's pass product on the server (1401, of product 200006) is on sale to a member right after sign-in, with no sync of its own. */
    @Test
    public void shopsPassIsOnSaleAfterSignIn() throws Exception {
        SignedInShop.signIn();
        String found = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5001\"}");
        SdkCustomer member = new Gson().fromJson(JsonParser.parseString(found).getAsJsonObject().get("data"), SdkCustomer.class);
        // nothing in the program calls ActivityNavigator.openBuyPassProduct: the test calls it
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openBuyPassProduct(host, member);
        Activity buy = Launch.launch(shadowOf(host).getNextStartedActivity());

        ListView passes = buy.findViewById(R.id.pass_product_ls);
        assertEquals(1, passes.getAdapter().getCount());
        assertEquals("蓝月亮洗衣液2kg", passes.getAdapter().getItem(0));
    }
}
