/*
 * Checks the label-count popup reached by tapping the only row of the label printing list, which
 * is seeded with product 200002 at quantity 2. A count of 5 replaces the row's quantity once the
 * result is passed back. A count of 0 is refused with a toast while the popup stays open.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopProductLabelPrintActivityTest {

    /** The label list with two colas, its row tapped: the label count popup. */
    private static Activity[] countOfTheColaRow() throws Exception {
        SignedInShop.signIn();
        // labelPrintProducts lives in static settings, so it is cleared to make the cola the only
        // row.
        RamState.appSettings.labelPrintProducts.clear();
        RamState.appSettings.labelPrintProducts.add(new Product(ProductDao.getInstance().findByUid(200002L), new BigDecimal("2")));
        Activity screen = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), LabelPrintingActivity.class));
        RecyclerView rows = screen.findViewById(R.id.product_ls);
        // The RecyclerView has no child views until it is measured and laid out, so it is given an
        // exact 720 by 1000 size; without this, getChildAt(0) returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1000);
        rows.getChildAt(0).performClick();
        // Index 0 holds the list screen, and index 1 holds the popup that the row tap opened.
        return new Activity[]{screen, Launch.follow(screen, 1)};
    }

    /**
     * Types the count and clicks ok; the tests call receiveResult themselves when they need the
     * list to see the result.
     */
    private static void ok(Activity pop, String count) {
        ((TextView) pop.findViewById(R.id.cnt_tv)).setText(count);
        app.util.DeviceUtil.resetClickTime();
        pop.findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
    }

    @Test
    public void theCountEnteredIsTheRowsNumberOfLabels() throws Exception {
        Activity[] both = countOfTheColaRow();
        assertEquals(PopProductLabelPrintActivity.class, both[1].getClass());
        ok(both[1], "5");
        shadowOf(both[0]).receiveResult(shadowOf(both[0]).getNextStartedActivityForResult().intent,
                shadowOf(both[1]).getResultCode(), shadowOf(both[1]).getResultIntent());
        Launch.idle(1);
        // The quantity of 2 set in the helper is now 5.
        assertEquals(0, new BigDecimal(5).compareTo(RamState.appSettings.labelPrintProducts.get(0).getQty()));
    }

    @Test
    public void aZeroCountIsRefused() throws Exception {
        Activity pop = countOfTheColaRow()[1];
        ok(pop, "0");
        // The toast uses a custom view, so its text is read from the msg view inside it.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.msg);
        assertEquals(pop.getString(R.string.input_qty_error), toast.getText().toString());
        assertEquals(false, pop.isFinishing());
    }
}
