/*
 * Takes a web order paid on delivery from the takeout list, through the checkout button on its
 * detail, into the checkout screen, pays the whole amount in cash, and checks the stored ticket's
 * payment and the server state. openCheckout and payInCash run in that order, and payInCash ends
 * with the checkout finishing. The second test signs a member in between and checks the ticket's
 * customer.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivityTest;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.DatabaseProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web order paid on delivery (pay type 1), checked out on its detail: the server completes it and
 * the checkout opens with its items; cash taken there for the whole amount saves the ticket.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeOutCashOnDeliveryTest {

    private static Activity openCheckout(String orderNo) throws Exception {
        SignedInShop.signIn();
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Here the takeout list is opened from a launched MainActivity, not from a bare host.
        Activity detail = TakeOutActivityTest.openOrder(TakeOutActivityTest.syncedTakeOut(main), orderNo);
        detail.findViewById(R.id.order_checkout_tv).performClick();
        Launch.idle(3);
        // The detail starts the checkout for a result; closePayGuide is applied before the
        // checkout is tapped at all.
        Activity checkout = Launch.launch(shadowOf(detail).getNextStartedActivityForResult().intent);
        Launch.closePayGuide(checkout);
        Launch.idle(2);
        // Pending started intents are cleared so that the next getNextStartedActivity read in
        // payInCash is the cash input screen and not an intent left over from opening.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return checkout;
    }

    private static void payInCash(Activity checkout) throws Exception {
        // Cleared again, because steps between openCheckout and here, such as the member sign-in,
        // may have started other screens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        DeviceUtil.resetClickTime();
        ((View) Launch.withText(checkout.getWindow().getDecorView(), "现金").getParent()).performClick();
        Launch.idle(2);
        Intent input = shadowOf(checkout).getNextStartedActivity();
        Activity pay = Launch.launch(input);
        DeviceUtil.resetClickTime();
        // Nothing is typed before ok_btn, so the amount the input screen proposes is taken as
        // paid.
        pay.findViewById(R.id.ok_btn).performClick();
        shadowOf(checkout).receiveResult(input, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Launch.idle(2);
        // finish_btn completes the sale; the checkout finishing is what the test takes as the
        // ticket being saved.
        checkout.findViewById(R.id.finish_btn).performClick();
        Launch.idle(3);
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void anOrderPaidOnDeliveryIsCheckedOutInCash() throws Exception {
        payInCash(openCheckout("202601200009001"));

        // The join gives one row per payment of each ticket for this web order; expecting 1|4 and
        // a single row rules out a second ticket or a split payment.
        Cursor c = DatabaseProvider.getDatabase().rawQuery("SELECT p.payMethodCode, p.amount FROM ticket t JOIN payment p ON p.sn = t.sn WHERE t.webOrderNo=?",
                new String[]{"202601200009001"});
        assertTrue(c.moveToFirst());
        assertEquals("1|4", c.getString(0) + "|" + c.getString(1));
        assertEquals(1, c.getCount());
        c.close();
        assertTrue(SignedInShop.stub("pos/v1/productOrder/queryOrderByNo",
                "{\"account\":\"demo\",\"orderNo\":\"202601200009001\"}").contains("\"state\":4"));
    }

    /**
     * A member signed in at the web order's checkout leaves no loading layer waiting for a
     * recalculation (the takeout list has it off, and the order keeps its prices), and the member
     * is stored on the ticket.
     */
    @Test
    public void aMemberSignedInAtTheCheckoutIsStoredOnTheTicket() throws Exception {
        Activity checkout = openCheckout("202601200010001");
        DeviceUtil.resetClickTime();
        CheckoutNewActivityTest.memberAtCheckout(checkout, "M5001");
        // getLatestPopupWindow can be null when no popup was shown; the check passes when it is
        // null or not showing.
        PopupWindow loading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertFalse(loading != null && loading.isShowing());
        payInCash(checkout);

        // customerUid 5001 is expected as the member found by the code M5001.
        Cursor c = DatabaseProvider.getDatabase().rawQuery("SELECT customerUid FROM ticket WHERE webOrderNo=?", new String[]{"202601200010001"});
        assertTrue(c.moveToFirst());
        assertEquals(5001, c.getLong(0));
        c.close();
    }
}
