package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCustomer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UsePassProductActivityTest {

    /** The sale's member uses two times of a pass product: the ticket the use makes takes them off the pass on the server. */
    @Test
    public void usedTimesComeOffThePass() throws Exception {
        SignedInShop.signIn();
        // the retail sale screen under it takes the use's sale through its recalculation
        Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        String found = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5001\"}");
        SdkCustomer member = new Gson().fromJson(JsonParser.parseString(found).getAsJsonObject().get("data"), SdkCustomer.class);
        Activity detail = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivityNew.class)
                .putExtra("sdkCustomer", member));
        Launch.idle(2);
        detail.findViewById(R.id.ok_btn).performClick();
        // nothing in the program opens the sale member's pass list: it starts from its manifest entry
        Activity passes = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), PassProductActivity.class));
        ListView list = passes.findViewById(R.id.pass_product_ls);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity use = Launch.launch(shadowOf(passes).getNextStartedActivityForResult().intent);
        Launch.idle(1);
        ((TextView) use.findViewById(R.id.use_time_tv)).setText("2");
        use.findViewById(R.id.keyboard_fl).findViewById(R.id.ok_btn).performClick();
        Launch.idle(8);

        String left = SignedInShop.stub("valririo-api/pos/v1/customer/queryAttachedInfo", "{\"customerUid\":5001,\"needPassProduct\":1}");
        assertTrue(left, left.contains("\"availableTimes\":8"));
    }
}
