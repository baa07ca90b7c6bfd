/*
 * A Robolectric test that opens the flow-out type screen straight from an intent and follows its
 * allot log. A stock-flow-in response is first set to one allot of two of the snack to the east
 * branch. The test checks that the log row shows the receiving company after a tilde, and that
 * opening the row shows the product on the detail screen.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FlowOutTypeSelectActivityTest {

    @Test
    public void theAllotLogListsAFlowOutAndOpensItsProducts() throws Exception {
        // nothing in the program starts the flow-out type screen: from its manifest entry
        SignedInShop.signIn();
        // The response is set before the log screen opens, so the two idles after following it let
        // the log load this one flow.
        SignedInShop.stub("auth/pad/stockflows/in", "{\"account\":\"demo\",\"remark\":\"调拨\",\"toSdkUser\":{\"company\":\"城东分店\"},"
                + "\"stockFlowsInItems\":[{\"productUid\":200003,\"productName\":\"旺旺雪饼84g\",\"qty\":2}]}");
        Activity types = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), FlowOutTypeSelectActivity.class));
        types.findViewById(R.id.flow_out_allot_log_ll).performClick();
        Activity log = Launch.follow(types, 1);
        Launch.idle(2);
        // The row text comes from toSdkUser.company, shown after the tilde.
        assertTrue(Launch.texts(log).toString(), Launch.texts(log).toString().contains("~ 城东分店"));
        ListView flows = log.findViewById(R.id.flow_ls);
        // Row 0 is the only flow in the response.
        flows.performItemClick(null, 0, 0);
        Activity detail = Launch.follow(log, 1);
        assertTrue(Launch.texts(detail).toString(), Launch.texts(detail).toString().contains("旺旺雪饼84g"));
    }
}
