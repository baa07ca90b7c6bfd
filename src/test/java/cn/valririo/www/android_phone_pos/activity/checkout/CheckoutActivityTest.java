package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.checkout.sale.SellingManager;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.DatabaseProvider;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.vo.SdkCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The checkout of the old style (ActivityNavigator.openCheckout opens it when the new checkout is
 * switched off) on a cart the sale screen filled from the synced products.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutActivityTest {

    private static Activity openCheckoutWithWater(SdkCustomer member) throws Exception {
        if (member != null) {
            // the member the sale screen's customer search put on the sale
            RamState.sessionData.saleData.customer = member;
            SellingManager.applyCustomer(member);
        }
        RamState.sessionData.addProduct(RamState.sessionData.searchProducts("农夫", 0).get(0));
        Launch.idle(2);
        Activity checkout = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class));
        checkout.onWindowFocusChanged(true);
        Launch.idle(1);
        return checkout;
    }

    private static SdkCustomer member(String number) throws Exception {
        String found = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"" + number + "\"}");
        return new Gson().fromJson(JsonParser.parseString(found).getAsJsonObject().get("data"), SdkCustomer.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cashAboveTheAmountShowsChangeAndSavesTheTicket() throws Exception {
        SignedInShop.signIn();
        Activity checkout = openCheckoutWithWater(null);
        assertEquals("2", text(checkout, R.id.amount_tv));

        checkout.findViewById(R.id.real_take_ll).performClick();
        checkout.findViewById(R.id.num_5).performClick();
        Launch.idle(1);
        assertEquals("3", text(checkout, R.id.change_tv));

        checkout.findViewById(R.id.ok_btn).performClick();
        Launch.idle(3);
        assertTrue(checkout.isFinishing());
        Cursor c = DatabaseProvider.getDatabase().rawQuery(
                "SELECT t.takeMoney, t.changeMoney, p.payMethodCode, p.amount FROM ticket t JOIN payment p ON p.sn = t.sn ORDER BY t.id DESC", null);
        assertTrue(c.moveToFirst());
        assertEquals("5|3|1|2", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
        c.close();
    }

    /** A method other than cash, picked by the name on its tile in the pay-method row, pays the ticket. */
    @Test
    public void bankCardPickedByItsNamePaysTheTicket() throws Exception {
        SignedInShop.signIn();
        Activity checkout = openCheckoutWithWater(null);
        View name = Launch.withText(checkout.findViewById(R.id.pay_method_rv), "银联卡");
        assertTrue(name != null && name.isShown());
        ((View) name.getParent()).performClick();
        checkout.findViewById(R.id.ok_btn).performClick();
        Launch.idle(3);
        assertTrue(checkout.isFinishing());
        Cursor c = DatabaseProvider.getDatabase().rawQuery(
                "SELECT p.payMethodCode, p.amount FROM ticket t JOIN payment p ON p.sn = t.sn ORDER BY t.id DESC", null);
        assertTrue(c.moveToFirst());
        assertEquals("3|2", c.getString(0) + "|" + c.getString(1));
        c.close();
    }

    /** Cash below the amount leaves a shortfall as the change, and OK is refused. */
    @Test
    public void cashBelowTheAmountIsRefused() throws Exception {
        SignedInShop.signIn();
        Activity checkout = openCheckoutWithWater(null);
        checkout.findViewById(R.id.real_take_ll).performClick();
        checkout.findViewById(R.id.num_1).performClick();
        Launch.idle(1);
        assertEquals("-1", text(checkout, R.id.change_tv));

        checkout.findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
        assertFalse(checkout.isFinishing());
        assertEquals("支付金额不足", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
    }

    /** With a member on the sale the member's balance is chosen; the ticket goes up at once and the server takes it from the balance. */
    @Test
    public void memberBalancePaysAtTheMembersDiscount() throws Exception {
        SignedInShop.signIn();
        SdkCustomer before = member("M5001");
        Activity checkout = openCheckoutWithWater(before);
        assertEquals("1.9", text(checkout, R.id.amount_tv));

        checkout.findViewById(R.id.ok_btn).performClick();
        Launch.idle(3);

        assertTrue(checkout.isFinishing());
        assertEquals(0, before.getMoney().subtract(new BigDecimal("1.9")).compareTo(member("M5001").getMoney()));
    }

    /** Hands the result of the popup the checkout opened back to the checkout, then pays in cash; the saved ticket's column. */
    private static String paidTicketAfter(Activity checkout, Activity popup, String column) {
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivityForResult().intent,
                shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        checkout.findViewById(R.id.ok_btn).performClick();
        Launch.idle(3);
        assertTrue(checkout.isFinishing());
        Cursor c = DatabaseProvider.getDatabase().rawQuery("SELECT " + column + " FROM ticket ORDER BY id DESC", null);
        assertTrue(c.moveToFirst());
        String value = c.getString(0);
        c.close();
        return value;
    }

    /** The outer customer's mobile (PopOuterCustomerActivity) goes into the ticket's remark; a too short one is refused. */
    @Test
    public void outerCustomerMobileIsKeptInTheTicketRemark() throws Exception {
        SignedInShop.signIn();
        Activity checkout = openCheckoutWithWater(null);
        checkout.findViewById(R.id.outer_customer_tv).performClick();
        Activity outer = Launch.follow(checkout, 1);
        TextView mobile = outer.findViewById(R.id.mobile_et);
        mobile.setText("13712");
        outer.findViewById(R.id.ok_btn).performClick();
        assertFalse(outer.isFinishing());
        mobile.setText("13712345678");
        outer.findViewById(R.id.ok_btn).performClick();
        assertEquals("[13712345678]", paidTicketAfter(checkout, outer, "remark"));
    }

    /** The delivery type chosen in PopDeliveryChooseActivity is saved with the ticket. */
    @Test
    public void chosenDeliveryTypeIsSavedWithTheTicket() throws Exception {
        SignedInShop.signIn();
        Activity checkout = openCheckoutWithWater(null);
        checkout.findViewById(R.id.delivery_type_tv).performClick();
        Activity delivery = Launch.follow(checkout, 1);
        ((ListView) delivery.findViewById(R.id.type_ls)).performItemClick(null, 1, 1);
        assertEquals(String.valueOf(SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType().getId()),
                paidTicketAfter(checkout, delivery, "deliveryId"));
    }
}
