/*
 * Drives the shift handover the way a cashier reaches it. Each test signs in, sells a water in
 * cash, chooses the Bluetooth printer and launches MainActivity. It then taps the title-bar menu,
 * taps its handover entry, hands the menu's result back to the sale screen by hand, and launches
 * the screen that the sale screen asks for next. The first test confirms the handover and checks
 * the saved handover row, the printed slip and the sign-out that follows. The second test
 * measures, in GB18030 bytes, whether the sold-products slip aligns the quantity with its heading.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.data.dao.DatabaseHelper;
import app.data.dao.HandoverDao;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutReceiptPrintTest;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivityTest;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.vo.SdkCashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shift handover, opened from the sale screen's menu (code 0) and sent to stubs/server once the
 * shift's tickets are sent; the cashier is signed out and the handover slip printed, ending at the handover's time.
 */
@RunWith(RobolectricTestRunner.class)
public class HandoverActivityTest {

    @Test
    public void okHandsTheShiftOverOnlineAndSignsOut() throws Exception {
        SignedInShop.signIn();
        CheckoutNewActivityTest.paidInCash(CheckoutNewActivityTest.openCheckoutWithWater());
        // Waits up to 15 idle rounds until the cash sale's ticket is no longer unsent, so the
        // handover that follows finds no pending ticket.
        for (int i = 0; i < 15 && DatabaseHelper.countUnsentTickets() > 0; i++) {
            Launch.idle(1);
        }
        // Read before the handover signs the cashier out; its uid later finds the saved handover
        // row.
        SdkCashier cashier = RamState.cashierData.getLoginCashier();
        CheckoutReceiptPrintTest.chooseTheBluetoothPrinter();
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Each call takes one queued start off, so the loop empties the queue and the next such
        // call returns the menu that left_iv asks for.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // drops what the sign-in started
        }
        // As MainActivityTest's setUp notes, a stored last click time can lie ahead of the test
        // clock, so it is reset before each tap.
        app.util.DeviceUtil.resetClickTime();
        main.findViewById(R.id.left_iv).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        Activity menu = Launch.launch(asked.intent);
        menu.findViewById(R.id.handover_tv).performClick();
        // The menu runs outside the sale screen, so its result code and intent are passed back by
        // hand; the sale screen reacts by asking for the handover screen.
        shadowOf(main).receiveResult(asked.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // The request is kept in opened because its intent is needed again to return the
        // handover's result to the sale screen.
        Activity handover = Launch.launch(opened.intent);
        assertEquals(HandoverActivity.class, handover.getClass());
        // the summary's rows are shown
        assertTrue(((ExpandableListView) handover.findViewById(R.id.handover_els)).getChildCount() > 0);
        // the printer in use on the shift (the sold products printed on it): the slip prints on it after the sign-out
        app.util.DeviceUtil.resetClickTime();
        handover.findViewById(R.id.print_products_btn).performClick();
        // Waits up to 20 rounds for RamState.bluetoothSocket to appear, which shows the products
        // print reached the chosen printer; one more round lets the print finish.
        for (int i = 0; i < 20 && RamState.bluetoothSocket == null; i++) {
            Launch.idle(1);
        }
        Launch.idle(1);
        app.util.DeviceUtil.resetClickTime();
        handover.findViewById(R.id.ok_btn).performClick();
        // Confirming hands the shift over and signs out asynchronously, so the test waits up to 20
        // rounds for the screen to finish.
        for (int i = 0; i < 20 && !handover.isFinishing(); i++) {
            Launch.idle(1);
        }

        assertEquals(Activity.RESULT_OK, shadowOf(handover).getResultCode());
        // The row is looked up by the uid captured before sign-out. Status 1 and loginOnline 1 are
        // the values this online handover is expected to save.
        SdkHandover row = HandoverDao.getInstance().findByCashierUid(cashier.getUid());
        assertEquals(1, row.getStatus());
        assertEquals(1, row.getCashierData().getLoginOnline());
        // The slip text doubles as the failure message, so a mismatch shows what was printed.
        String slip = CheckoutReceiptPrintTest.receiptPrinted("结束时间：" + row.getEndDatetime());
        assertTrue(slip, slip.contains("结束时间：" + row.getEndDatetime()));
        // Passing RESULT_OK back makes the sale screen open CashierLoginActivity, and
        // RamState.cashierLoggedIn must then be false.
        shadowOf(main).receiveResult(opened.intent, shadowOf(handover).getResultCode(), null);
        assertEquals(CashierLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(RamState.cashierLoggedIn);
    }

    @Test
    public void theSoldProductsSlipPrintsTheQuantityUnderItsHeading() throws Exception {
        SignedInShop.signIn();
        CheckoutNewActivityTest.paidInCash(CheckoutNewActivityTest.openCheckoutWithWater());
        CheckoutReceiptPrintTest.chooseTheBluetoothPrinter();
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // drops what the sign-in started
        }
        app.util.DeviceUtil.resetClickTime();
        main.findViewById(R.id.left_iv).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        Activity menu = Launch.launch(asked.intent);
        menu.findViewById(R.id.handover_tv).performClick();
        shadowOf(main).receiveResult(asked.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        // Unlike the first test, the request is not kept, because no result is returned to the
        // sale screen here.
        Activity handover = Launch.launch(shadowOf(main).getNextStartedActivityForResult().intent);
        app.util.DeviceUtil.resetClickTime();
        handover.findViewById(R.id.print_products_btn).performClick();
        Launch.idle(1);
        // Fetches the printed slip that contains the heading string flow_out_2_str.
        String slip = CheckoutReceiptPrintTest.receiptPrinted(handover.getString(R.string.flow_out_2_str));

        // the heading's 数量 ends where the water's quantity (1) ends, both in print columns (GB18030 bytes)
        Charset gb = Charset.forName("GB18030");
        String[] lines = slip.split("\n");
        int head = 0;
        // Finds the first line that holds all three column headings; if there is none, head
        // reaches lines.length and the assertion below fails, showing the slip.
        while (head < lines.length && !(lines[head].contains("商品名称") && lines[head].contains("数量") && lines[head].contains("金额"))) {
            head++;
        }
        assertTrue(slip, head < lines.length);
        // Byte width from the start of 商品名称 to the end of 数量 (+2 covers its two characters). For
        // example, "商品名称  数量" is 8 + 2 + 4 = 14 bytes, since each Chinese character takes 2 bytes
        // in GB18030 and each space 1.
        int qtyEnd = lines[head].substring(lines[head].indexOf("商品名称"), lines[head].indexOf("数量") + 2).getBytes(gb).length;
        // Matches a 1 followed by spaces and a final number, i.e. the quantity just before the
        // amount column. In "水   1   2.00", the match ends after the 1, so the measured prefix is
        // 2 + 3 + 1 = 6 bytes.
        Pattern qty = Pattern.compile("1(?= +[0-9.]+\\s*$)");
        for (int i = head + 1; i < lines.length; i++) {
            Matcher m = qty.matcher(lines[i]);
            if (m.find()) {
                // Only the first matching row is compared; the test returns as soon as one row
                // matches.
                assertEquals(slip, qtyEnd, lines[i].substring(0, m.end()).getBytes(gb).length);
                return;
            }
        }
        throw new AssertionError("no row with quantity 1: " + slip);
    }
}
