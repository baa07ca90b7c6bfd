package cn.valririo.www.android_phone_pos.activity.loginout;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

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
        for (int i = 0; i < 15 && DatabaseHelper.countUnsentTickets() > 0; i++) {
            Launch.idle(1);
        }
        SdkCashier cashier = RamState.cashierData.getLoginCashier();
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
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        Activity handover = Launch.launch(opened.intent);
        assertEquals(HandoverActivity.class, handover.getClass());
        // the summary's rows are shown
        assertTrue(((ExpandableListView) handover.findViewById(R.id.handover_els)).getChildCount() > 0);
        // the printer in use on the shift (the sold products printed on it): the slip prints on it after the sign-out
        app.util.DeviceUtil.resetClickTime();
        handover.findViewById(R.id.print_products_btn).performClick();
        for (int i = 0; i < 20 && RamState.bluetoothSocket == null; i++) {
            Launch.idle(1);
        }
        Launch.idle(1);
        app.util.DeviceUtil.resetClickTime();
        handover.findViewById(R.id.ok_btn).performClick();
        for (int i = 0; i < 20 && !handover.isFinishing(); i++) {
            Launch.idle(1);
        }

        assertEquals(Activity.RESULT_OK, shadowOf(handover).getResultCode());
        SdkHandover row = HandoverDao.getInstance().findByCashierUid(cashier.getUid());
        assertEquals(1, row.getStatus());
        assertEquals(1, row.getCashierData().getLoginOnline());
        String slip = CheckoutReceiptPrintTest.receiptPrinted("结束时间：" + row.getEndDatetime());
        assertTrue(slip, slip.contains("结束时间：" + row.getEndDatetime()));
        shadowOf(main).receiveResult(opened.intent, shadowOf(handover).getResultCode(), null);
        assertEquals(CashierLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(RamState.cashierLoggedIn);
    }
}
