/*
 * Checks that a remark typed on the remark screen reaches the saved ticket. The checkout starts
 * that screen for a result, and the typed 少冰 is committed. The result is passed back to the
 * checkout with receiveResult. Paying by OK should then finish the checkout. The newest ticket row
 * read from the database must hold the remark exactly.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopRemarkInputActivityTest {

    /** Checkout, remark: the remark typed is saved with the ticket paid in cash. */
    @Test
    public void remarkTypedIsSavedWithTheTicket() throws Exception {
        SignedInShop.signIn();
        RamState.sessionData.addProduct(RamState.sessionData.searchProducts("农夫", 0).get(0));
        Activity checkout = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class));
        checkout.onWindowFocusChanged(true);
        checkout.findViewById(R.id.remark_tv).performClick();
        Intent open = shadowOf(checkout).getNextStartedActivityForResult().intent;
        Activity remark = Launch.launch(open);
        ((EditText) remark.findViewById(R.id.remark_et)).setText("少冰");
        remark.findViewById(R.id.commit_tv).performClick();
        // The checkout receives the remark only through this hand-off of the remark screen's
        // result code and intent.
        shadowOf(checkout).receiveResult(open, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        Launch.idle(1);
        checkout.findViewById(R.id.ok_btn).performClick();
        Launch.idle(3);

        assertTrue(checkout.isFinishing());
        // The highest id is read first and taken as the ticket just paid.
        Cursor c = DatabaseProvider.getDatabase().rawQuery("SELECT remark FROM ticket ORDER BY id DESC", null);
        assertTrue(c.moveToFirst());
        // Unlike the mark number, the remark is compared whole.
        assertEquals("少冰", c.getString(0));
        c.close();
    }
}
