/*
 * Checks the mark number entered at checkout, from the field's check to the saved ticket. The
 * checkout starts the number screen for a result. There, 0 is refused with an error on the field
 * and the screen stays open, and then 8 is committed. The number screen's result is handed back to
 * the checkout with receiveResult. Paying by OK then finishes the checkout, and the newest ticket
 * row must carry the number.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.DatabaseProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopRemarkAndMarkNoActivityTest {

    /** Checkout, the sale's number: 0 is refused on the field; 8 is saved with the ticket paid in cash. */
    @Test
    public void markNumberIsSavedWithTheTicket() throws Exception {
        SignedInShop.signIn();
        RamState.sessionData.addProduct(RamState.sessionData.searchProducts("农夫", 0).get(0));
        Activity checkout = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class));
        checkout.onWindowFocusChanged(true);
        checkout.findViewById(R.id.number_tv).performClick();
        Intent open = shadowOf(checkout).getNextStartedActivityForResult().intent;
        Activity number = Launch.launch(open);
        EditText markNo = number.findViewById(R.id.markno_et);
        markNo.setText("0");
        number.findViewById(R.id.commit_tv).performClick();
        // String.valueOf turns a missing error into the text "null", so the assertion fails on a
        // mismatch rather than on a null.
        assertEquals("牌号不能为0", String.valueOf(markNo.getError()));
        assertFalse(number.isFinishing());
        Launch.idle(1);
        markNo.setText("8");
        number.findViewById(R.id.commit_tv).performClick();
        // The checkout only learns the number once the number screen's result code and intent are
        // passed to it here.
        shadowOf(checkout).receiveResult(open, shadowOf(number).getResultCode(), shadowOf(number).getResultIntent());
        Launch.idle(1);
        checkout.findViewById(R.id.ok_btn).performClick();
        Launch.idle(3);

        assertTrue(checkout.isFinishing());
        // Rows are read with the highest id first, and that row is taken as the ticket this sale
        // saved.
        Cursor c = DatabaseProvider.getDatabase().rawQuery("SELECT markNo FROM ticket ORDER BY id DESC", null);
        assertTrue(c.moveToFirst());
        // Only the ending is compared, and the stored text itself is the failure message.
        assertTrue(c.getString(0), c.getString(0).endsWith("8"));
        c.close();
    }
}
