/*
 * Walks a kiosk sale from checkout to a stored ticket with the cart confirmation step switched on.
 * The test enters a mark number, goes from the confirmation screen to the QR payment screen, and
 * calls the fake server on the path of the first payment QR code. The payment screen then closes
 * and the success screen opens. A join of the newest ticket with its payment row shows the amount
 * and pay method that were stored. Each screen's result is handed back to the one below it with
 * HysMainActivityTest.returnTo.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;
import android.database.Cursor;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cart.KeyValueStore;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.DatabaseProvider;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.vo.SdkQrCodeData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The kiosk's cart confirmation (HysRecommendActivity), which opens before paying when the shop switched it on. */
@RunWith(RobolectricTestRunner.class)
public class HysRecommendActivityTest {

    @Test
    public void confirmedCartIsPaidAndStored() throws Exception {
        SignedInShop.signIn();
        // This key makes the kiosk open HysRecommendActivity between the mark number and payment.
        KeyValueStore.put("cartConfirmEnabled", "1");
        PosSettings.setDeliveryFee("0"); // what the kiosk's function settings store (FunActivity: 0 when left empty)
        Activity kiosk = HysMainActivityTest.kioskCheckingOutWater();
        Activity markNo = Launch.follow(kiosk, 1);
        // The mark number is 5, typed on the screen's number pad and confirmed.
        markNo.findViewById(R.id.num_5).performClick();
        markNo.findViewById(R.id.ok_btn).performClick();
        // Returning the mark number screen's result to the kiosk is what moves checkout on to the
        // confirmation screen.
        HysMainActivityTest.returnTo(kiosk, markNo);
        Activity confirm = Launch.follow(kiosk, 1);
        assertEquals(HysRecommendActivity.class, confirm.getClass());

        confirm.findViewById(R.id.choose_tv).performClick();
        Launch.idle(1);
        Activity pay = Launch.follow(confirm, 1);
        assertEquals(HysNewPayQrcodeActivity.class, pay.getClass());
        // The first payment option's QR data is a URL that the fake server answers on.
        String address = ((SdkQrCodeData) ((GridView) pay.findViewById(R.id.payment_gv)).getAdapter().getItem(0)).getQrCodeData();
        SignedInShop.stub(address.substring(address.indexOf('/', "http://".length()) + 1), "{}");
        Launch.idle(3);
        assertTrue(pay.isFinishing());
        HysMainActivityTest.returnTo(confirm, pay);
        assertEquals(HysPaySuccessActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        // The join is on sn and sorted by id in descending order, so the first row belongs to the
        // newest ticket.
        Cursor c = DatabaseProvider.getDatabase().rawQuery(
                "SELECT t.totalAmount, p.payMethodCode FROM ticket t JOIN payment p ON p.sn = t.sn ORDER BY t.id DESC", null);
        assertTrue(c.moveToFirst());
        // Both columns are joined with "|" so that one assertion checks the total and the pay
        // method code together.
        assertEquals("2|13", c.getString(0) + "|" + c.getString(1));
        c.close();
    }
}
