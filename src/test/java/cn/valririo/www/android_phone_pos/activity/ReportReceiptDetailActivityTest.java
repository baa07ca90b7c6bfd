/*
 * Checks the receipt list that the sales summary opens for its sale count. The test starts it with
 * type 0 and January 2026, then reads the order numbers of the first rows. It then answers the
 * sort picker with position 2 and checks that the list is reordered.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cart.SettingsStore;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportReceiptDetailActivityTest {

    @After
    public void signOut() {
        // Both the saved account and the in-memory one are cleared, so the next test's sign-in
        // does not start from this one's account.
        SettingsStore.clearAccount();
        RamState.account = null;
    }

    /** As the sales summary opens it for its sale count: the month's sale orders, newest first, then by amount. */
    @Test
    public void saleReceiptsOfTheReportedMonthAreListedAndSortedByAmount() throws Exception {
        SignedInShop.signIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReportReceiptDetailActivity.class)
                .putExtra("TYPE", 0).putExtra("beginDate", "2026-01-01").putExtra("endDate", "2026-01-31");
        Activity detail = Launch.launch(open);
        detail.onWindowFocusChanged(true);
        Launch.idle(3);
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        // Newest first: the order of the 16th comes before the one of the 15th.
        assertEquals("XS202601160001", orderNo(list, 0));
        assertEquals("XS202601150001", orderNo(list, 1));

        // The sort picker is started for a result; the test hands back that result itself instead
        // of running the picker.
        detail.findViewById(R.id.sort_type_tv).performClick();
        Intent sort = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(sort, Activity.RESULT_OK, new Intent().putExtra("selectedPosition", 2));
        Launch.idle(3);
        // Sorted by amount, the order of the 15th now leads, so it carries the larger amount.
        assertEquals("XS202601150001", orderNo(list, 0));
    }

    /**
     * Each call lays the list out again, so the holders bound after a re-sort are the ones read.
     */
    private static String orderNo(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.order_no_tv))
                .getText().toString();
    }
}
