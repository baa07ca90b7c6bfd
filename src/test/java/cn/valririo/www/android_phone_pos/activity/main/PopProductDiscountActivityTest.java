/*
 * Drives a sale line's discount through three screens: retail sale, then product detail, then
 * discount. Each screen is launched from the intent captured by getNextStartedActivityForResult on
 * the screen that asked for it. answer hands each result back, and the order matters: the
 * discount's result goes to the detail first, and only then does the detail's result go to the
 * retail screen, whose amount must then read 1.6.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discount of a sale line: its row on the retail sale screen opens the product detail, whose
 * discount opens PopProductDiscountActivity; 80 there takes the line's amount from 2 to 1.6.
 */
@RunWith(RobolectricTestRunner.class)
public class PopProductDiscountActivityTest {

    /** Hands the result of the screen {@code from} asked for back to it. */
    private static void answer(Activity from, ShadowActivity.IntentForResult asked, Activity to) {
        // Passes the intent recorded when the screen was asked for, together with the finished
        // screen's result code and data, as Android does when that screen finishes. The one idle
        // step then lets the caller handle the result.
        shadowOf(from).receiveResult(asked.intent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        Launch.idle(1);
    }

    @Test
    public void discountOfASaleLineChangesItsAmount() throws Exception {
        SignedInShop.signIn();
        Activity retail = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainRetailActivity.class));
        ((TextView) retail.findViewById(R.id.keyword_et)).setText("6921168509256");
        retail.findViewById(R.id.keyboard_fl).findViewById(R.id.ok_btn).performClick();
        // Waits at most 10 idle steps and stops as soon as the keyed barcode's line appears,
        // because the sale is worked out in the background.
        for (int i = 0; i < 10 && RamState.sessionData.saleData.productList.isEmpty(); i++) {
            Launch.idle(1);
        }
        ((ListView) retail.findViewById(R.id.sale_ls)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult toDetail = shadowOf(retail).getNextStartedActivityForResult();
        Activity detail = Launch.launch(toDetail.intent);

        detail.findViewById(R.id.discount_tv).performClick();
        ShadowActivity.IntentForResult toDiscount = shadowOf(detail).getNextStartedActivityForResult();
        Activity discount = Launch.launch(toDiscount.intent);
        discount.onWindowFocusChanged(true);
        ((TextView) discount.findViewById(R.id.discount_percent_tv)).setText("80");
        // The price after discount follows the typed percent at once: a line of 2 at 80 gives 2 ×
        // 80 / 100 = 1.6.
        assertEquals("1.6", ((TextView) discount.findViewById(R.id.price_after_discount_tv)).getText().toString());
        // Clears the last click time so that the ok click is not swallowed as coming too soon
        // after an earlier click.
        DeviceUtil.resetClickTime();
        discount.findViewById(R.id.keyboard_fl).findViewById(R.id.ok_btn).performClick();
        // The discount screen was asked for by the detail screen, so its result goes there and not
        // to the retail screen.
        answer(detail, toDiscount, discount);

        detail.findViewById(R.id.choose_btn).performClick();
        answer(retail, toDetail, detail);
        // Polls up to 5 idle steps until the sale's amount shows the discounted 1.6, then checks
        // it once more so that a timeout fails.
        for (int i = 0; i < 5 && !"1.6".equals(((TextView) retail.findViewById(R.id.amount_tv)).getText().toString()); i++) {
            Launch.idle(1);
        }
        assertEquals("1.6", ((TextView) retail.findViewById(R.id.amount_tv)).getText().toString());
    }
}
