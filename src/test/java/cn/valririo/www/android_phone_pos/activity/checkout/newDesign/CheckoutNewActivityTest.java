package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checkout the retail sale screen opens by default (the new design). */
@RunWith(RobolectricTestRunner.class)
public class CheckoutNewActivityTest {

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Cash 5 typed for a 2.00 sale: the change 3 is shown, and the ticket is saved with it. */
    @Test
    public void cashTypedAboveTheAmountShowsChangeAndSavesTheTicket() throws Exception {
        SignedInShop.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        RamState.sessionData.addProduct(RamState.sessionData.searchProducts("农夫", 0).get(0));
        Launch.idle(2);
        main.findViewById(R.id.rl_bottom).performClick();
        Activity checkout = Launch.launch(shadowOf(main).getNextStartedActivity());
        checkout.onWindowFocusChanged(true);
        Launch.idle(1);
        // the first checkout shows the pay guide; back closes it
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        ((View) withText(checkout.getWindow().getDecorView(), "支付类型现金").getParent()).performClick();
        Launch.idle(2);
        Intent input = shadowOf(checkout).getNextStartedActivity();
        Activity pay = Launch.launch(input);
        pay.findViewById(R.id.num_5).performClick();
        assertEquals("3", ((TextView) pay.findViewById(R.id.change_tv)).getText().toString());
        pay.findViewById(R.id.ok_btn).performClick();
        shadowOf(checkout).receiveResult(input, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Launch.idle(2);

        checkout.findViewById(R.id.finish_btn).performClick();
        Launch.idle(3);
        assertTrue(checkout.isFinishing());
        Cursor c = DatabaseProvider.getDatabase().rawQuery(
                "SELECT t.takeMoney, t.changeMoney, p.payMethodCode, p.amount FROM ticket t JOIN payment p ON p.sn = t.sn ORDER BY t.id DESC", null);
        assertTrue(c.moveToFirst());
        assertEquals("5|3|1|2", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
        c.close();
    }
}
