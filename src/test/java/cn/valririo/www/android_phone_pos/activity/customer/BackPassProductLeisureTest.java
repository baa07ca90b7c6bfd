/*
 * Drives the give-back flow for a member's pass in a beauty/leisure shop. The first pass in the
 * list is picked, the amount popup is filled and confirmed, and its result is handed back by hand.
 * The server is then asked for the remaining times of member 5001. The back screen comes from
 * BackPassProductActivityTest.openFromMemberDetail.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackPassProductLeisureTest {

    /** A beauty/leisure shop gives 3 of the pass's 10 times back for 30.00: the server keeps 7. */
    @Test
    public void partOfThePassGivenBackLeavesTheRestOnTheServer() throws Exception {
        Activity back = BackPassProductActivityTest.openFromMemberDetail();
        RamState.user.setIndustry("美业休闲");

        ListView passes = back.findViewById(R.id.pass_product_ls);
        // performItemClick takes a row view, so the adapter builds the row for position 0, which
        // is passed with position and id 0.
        passes.performItemClick(passes.getAdapter().getView(0, null, passes), 0, 0);
        back.findViewById(R.id.ok_back_tv).performClick();
        // The confirm button starts the amount popup for result; its intent is kept both to launch
        // the popup and to route the popup's result back.
        Intent input = shadowOf(back).getNextStartedActivityForResult().intent;
        Activity pop = Launch.launch(input);
        ((TextView) pop.findViewById(R.id.money_et)).setText("30");
        ((TextView) pop.findViewById(R.id.times_et)).setText("3");
        pop.findViewById(R.id.ok_btn).performClick();
        // Robolectric does not pass a finished activity's result to its caller, so the popup's
        // code and intent are delivered to the back screen here.
        shadowOf(back).receiveResult(input, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
        // Pause then resume mimics the back screen coming to the front again after the popup, as
        // it would on a device.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(back);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(back);
        Launch.idle(5);

        String left = SignedInShop.stub("valririo-api/pos/v1/customer/queryAttachedInfo", "{\"customerUid\":5001,\"needPassProduct\":1}");
        // The pass's 10 times minus the 3 given back leaves 7. The response text is the failure
        // message, so a mismatch shows what the server holds.
        assertTrue(left, left.contains("\"availableTimes\":7"));
        assertTrue(back.isFinishing());
    }
}
