/*
 * A test of the customer-pay QR popup. It inserts fixed pay method 14 (clientScanWxPay), reloads
 * the pay methods, opens the popup over the sale screen with request 1065, and takes the first
 * code shown. It then answers that code's server path with "{}". After that the popup finishes
 * with RESULT_OK, and the newest ticket holds the 2.00 sale paid by method 14.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.DatabaseProvider;
import cn.valririo.www.vo.SdkQrCodeData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer-pay popup of the retail sale screen (its ll_checkout_btn): the shop's pay QR codes for the sale. */
@RunWith(RobolectricTestRunner.class)
public class PopHysPayQrcodeActivityTest {

    @Test
    public void qrCodePaidByTheCustomerStoresTheTicket() throws Exception {
        SignedInShop.signIn();
        // INSERT OR REPLACE overwrites a row left in the database from an earlier run.
        // reloadPayMethods is called after it so that RamState picks up the new method.
        DatabaseProvider.getDatabase().execSQL("INSERT OR REPLACE INTO userFixedPayMethod(userId, uid, code, name, showInClient, enable, orderNum) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{RamState.user.getId(), 14, 14, "clientScanWxPay", 1, 1, 1});
        RamState.reloadPayMethods();
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        RamState.sessionData.addProduct(RamState.sessionData.searchProducts("农夫", 0).get(0));
        Launch.idle(2);
        // what MainActivity's ll_checkout_btn does (its click is dropped by a second isFastClick right after the first)
        main.startActivityForResult(new Intent(main, PopHysPayQrcodeActivity.class), 1065);
        Activity pay = Launch.follow(main, 1);
        assertEquals(PopHysPayQrcodeActivity.class, pay.getClass());

        SdkQrCodeData code = (SdkQrCodeData) ((GridView) pay.findViewById(R.id.payment_gv)).getAdapter().getItem(0);
        assertEquals("clientScanWxPay", code.getPaymethod());
        String address = code.getQrCodeData();
        SignedInShop.stub(address.substring(address.indexOf('/', "http://".length()) + 1), "{}");
        // Idling lets the popup's request reach the stubbed answer and finish the sale.
        Launch.idle(3);
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        Cursor c = DatabaseProvider.getDatabase().rawQuery(
                "SELECT t.totalAmount, p.payMethodCode, p.amount FROM ticket t JOIN payment p ON p.sn = t.sn ORDER BY t.id DESC", null);
        assertTrue(c.moveToFirst());
        // The newest ticket, ordered by id descending: total 2, pay method 14, amount 2.
        assertEquals("2|14|2", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        c.close();
    }
}
