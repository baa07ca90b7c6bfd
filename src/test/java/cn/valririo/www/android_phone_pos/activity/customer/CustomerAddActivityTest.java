/*
 * Adds member M0001 named 赵六 through the add screen and leaves by the success dialog's 返回首页
 * choice. It then searches the server by phone number to confirm the member was stored, with no
 * birthday or expiry date.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerAddActivityTest {

    @Test
    public void addedMemberIsStoredByTheServerAndFoundBySearch() throws Exception {
        SignedInShop.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openCustomerAdd(host);
        Activity add = Launch.launch(shadowOf(host).getNextStartedActivity());

        ((EditText) add.findViewById(R.id.card_num_et)).setText("M0001");
        ((EditText) add.findViewById(R.id.name_et)).setText("赵六");
        ((EditText) add.findViewById(R.id.tel_et)).setText("13766660001");
        // Saving sends the new member to the server; the idle gives the save time to finish and
        // bring up its dialog before the dialog is looked for.
        add.findViewById(R.id.action_tv).performClick();
        Launch.idle(3);
        // the cashier holds the recharge right (1376285462371437378): the success offers 返回首页 or 去充值
        Launch.withText(Launch.dialogInFront(add).getWindow().getDecorView(), "返回首页").performClick();
        Launch.idle(1);

        // The search uses the phone number typed above, 13766660001, so a match shows the server
        // stored that field along with the name.
        String found = SignedInShop.stub("valririo-api2/pos/v1/customer/queryCustomerPage", "{\"number\":\"13766660001\"}");
        assertTrue(found, found.contains("\"name\":\"赵六\""));
        // no birthday or expiry date picked: none is sent
        assertFalse(found, found.contains("birthday") || found.contains("expiryDate"));
        // Choosing 返回首页 is expected to close the add screen.
        assertTrue(add.isFinishing());
    }
}
