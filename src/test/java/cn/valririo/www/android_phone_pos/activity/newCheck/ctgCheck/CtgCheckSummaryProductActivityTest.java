/*
 * Reuses WkMainActivityTest.commitPageOfDrinksCheck, which counts one drink, to reach the check's
 * commit page. listOfRow clicks a row there, follows the screen it starts, asserts that the screen
 * is CtgCheckSummaryProductActivity, and returns that screen's list. Row 1 and row 4 must each
 * list exactly one product.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.newCheck.main.WkMainActivityTest;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The commit page's rows of a category check list its products: those counted, those not counted yet. */
@RunWith(RobolectricTestRunner.class)
public class CtgCheckSummaryProductActivityTest {

    /** The list that the commit page's row opens. */
    private static ListView listOfRow(Activity progress, int row) throws Exception {
        ((ListView) progress.findViewById(R.id.data_ls)).performItemClick(null, row, row);
        // Follows the single screen that the row click started.
        Activity summary = Launch.follow(progress, 1);
        assertEquals(CtgCheckSummaryProductActivity.class, summary.getClass());
        return summary.findViewById(R.id.lv);
    }

    @Test
    public void theCountedAndTheNotCountedDrinksAreListed() throws Exception {
        Activity progress = WkMainActivityTest.commitPageOfDrinksCheck();
        // Row 1 lists what this check counted; the helper counted just one product.
        ListView counted = listOfRow(progress, 1); // this check
        assertEquals(1, counted.getAdapter().getCount());
        assertNotNull(Launch.withText(counted.getAdapter().getView(0, null, counted), "可口可乐330ml"));

        // Row 4 lists the products not counted yet; exactly one drink is left uncounted.
        ListView lacking = listOfRow(progress, 4); // not counted yet
        assertEquals(1, lacking.getAdapter().getCount());
        assertNotNull(Launch.withText(lacking.getAdapter().getView(0, null, lacking), "农夫山泉矿泉水550ml"));
    }
}
