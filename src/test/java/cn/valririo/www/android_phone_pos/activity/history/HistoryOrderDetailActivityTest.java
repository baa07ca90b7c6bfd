package cn.valririo.www.android_phone_pos.activity.history;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutReceiptPrintTest;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivityTest;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.database.DatabaseProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryOrderDetailActivityTest {

    /**
     * A 2.00 sale checked out on the sale screen is tapped in the history list; its detail shows
     * the ticket's number and amount, and "reverse" there (by a cashier with that right) marks the
     * stored ticket reversed.
     */
    @Test
    public void soldTicketShowsInDetailAndIsReversed() throws Exception {
        Activity detail = soldTicketsDetail();
        List<String> texts = Launch.texts(detail);
        assertTrue(texts.toString(), texts.contains(sn) && texts.contains(AppConstants.currencySymbol + "2"));
        // the pick-up (mark) number: no prefix set, so the plain sequence
        assertTrue(texts.toString(), texts.contains("0001"));

        detail.findViewById(R.id.reverse_btn).performClick();
        Launch.idle(1);
        Dialog reverse = Launch.dialogInFront(detail);
        reverse.findViewById(R.id.ok_btn).performClick();
        Launch.idle(2);
        assertTrue(detail.isFinishing());
        Cursor c = DatabaseProvider.getDatabase().rawQuery("SELECT reversed FROM ticket WHERE sn=?", new String[]{sn});
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
    }

    /** 补打小票 on the detail (1001 holds its right, 1369619075620792870) prints the ticket again. */
    @Test
    public void theDetailReprintsTheTicket() throws Exception {
        Activity detail = soldTicketsDetail();
        CheckoutReceiptPrintTest.chooseTheBluetoothPrinter();
        detail.findViewById(R.id.print_btn).performClick();
        Launch.idle(1);
        String receipt = CheckoutReceiptPrintTest.receiptPrinted(sn);
        assertTrue(receipt, receipt.contains(sn));
    }

    /** 退货 on the detail (1001 holds its right, 1382324675028800625) refunds the water in cash: a refund ticket of it is saved. */
    @Test
    public void theDetailRefundsTheTicket() throws Exception {
        Activity detail = soldTicketsDetail();
        detail.findViewById(R.id.refund_btn).performClick();
        Activity refund = Launch.follow(detail, 1);
        ListView rows = refund.findViewById(R.id.product_ls);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.add_iv).performClick();
        refund.findViewById(R.id.checkout_btn).performClick();
        Launch.idle(3);
        assertTrue(refund.isFinishing());
        Cursor c = DatabaseProvider.getDatabase().rawQuery("SELECT totalAmount FROM ticket WHERE refund=1", null);
        assertTrue(c.moveToFirst());
        assertEquals(0, new BigDecimal("2").compareTo(new BigDecimal(c.getString(0)).abs()));
        c.close();
    }

    private String sn;

    /** A 2.00 sale of the water, checked out in cash on the sale screen, tapped in the history list: its detail. */
    private Activity soldTicketsDetail() throws Exception {
        SignedInShop.signIn();
        CheckoutNewActivityTest.paidInCash(CheckoutNewActivityTest.openCheckoutWithWater());
        Cursor c = DatabaseProvider.getDatabase().rawQuery("SELECT sn FROM ticket ORDER BY id DESC", null);
        assertTrue(c.moveToFirst());
        sn = c.getString(0);
        c.close();

        Activity history = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), HistoryOrderListActivity.class));
        ListView orders = history.findViewById(R.id.order_ls);
        orders.performItemClick(orders.getChildAt(0), 0, orders.getAdapter().getItemId(0));
        return Launch.follow(history, 1);
    }
}
