/*
 * Adds member M0002 with a level picked from the level list, then checks that the server stored
 * that level. The add screen is opened through ActivityNavigator and given focus. Its level field
 * opens the level list for result, and row 1 is clicked. The list's result is handed back to the
 * add screen by hand, and only then are the member's fields typed and saved. The search by card
 * number then looks for level 301 on the stored member.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCustomerCategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerCategoryActivityTest {

    /** A new member's level: the paid level is not offered; the level picked is stored with the member. */
    @Test
    public void levelPickedIsStoredWithTheNewMember() throws Exception {
        SignedInShop.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openCustomerAdd(host);
        Activity add = Launch.launch(shadowOf(host).getNextStartedActivity());
        // Focus and a short idle come before the level field is tapped; the level list gets the
        // same steps before its adapter is counted.
        add.onWindowFocusChanged(true);
        Launch.idle(2);
        add.findViewById(R.id.ctg_tv).performClick();
        // The level field starts the level list for result; its intent is kept to launch the list
        // and to route the picked level back.
        Intent open = shadowOf(add).getNextStartedActivityForResult().intent;
        Activity levels = Launch.launch(open);
        levels.onWindowFocusChanged(true);
        Launch.idle(1);

        ListView list = levels.findViewById(R.id.item_ls);
        assertEquals(2, list.getAdapter().getCount()); // none, 银卡会员; 钻石会员 is bought by upgrade only
        assertEquals("银卡会员", ((SdkCustomerCategory) list.getAdapter().getItem(1)).getName());
        // Row 1, checked above as 银卡会员, is the one picked; 301 is the level uid the server is
        // expected to store for it.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Robolectric does not route the list's result, so it is handed to the add screen here,
        // before the member is saved.
        shadowOf(add).receiveResult(open, shadowOf(levels).getResultCode(), shadowOf(levels).getResultIntent());
        ((EditText) add.findViewById(R.id.card_num_et)).setText("M0002");
        ((EditText) add.findViewById(R.id.name_et)).setText("孙七");
        ((EditText) add.findViewById(R.id.tel_et)).setText("13766660002");
        add.findViewById(R.id.action_tv).performClick();
        Launch.idle(3);

        String found = SignedInShop.stub("valririo-api2/pos/v1/customer/queryCustomerPage", "{\"number\":\"M0002\"}");
        assertTrue(found, found.contains("\"customerCategoryUid\":301"));
    }
}
