/*
 * Opens the customer sales analysis from the wholesale reports screen and sets a January 2026
 * range through the date picker's result. It then checks the per-customer list and the detail that
 * the first row opens. The figures come from the stub server's January data.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerSaleAnalyseActivityTest {

    /** January 2026 of the stub server: 李记便利店 bought 100 (cost 60) and returned 20 (cost 12), 陈氏超市 bought 50. */
    @Test
    public void salesPerCustomerOfTheChosenMonthAreListedAndOpened() throws Exception {
        SignedInShop.signIn();
        Activity reports = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), WholesaleReportActivity.class));
        reports.findViewById(R.id.customer_sell_analyse_ll).performClick();
        // Starts the intent the click recorded; one hop stops there even if the analysis screen
        // starts another.
        Activity analyse = Launch.follow(reports, 1);
        analyse.onWindowFocusChanged(true);
        Launch.idle(2);

        analyse.findViewById(R.id.rightIv).performClick();
        // The picker screen is never launched: its result is handed straight back with the range
        // as extras.
        Intent pick = shadowOf(analyse).getNextStartedActivityForResult().intent;
        shadowOf(analyse).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("argsBeginDate", "2026-01-01").putExtra("argsEndDate", "2026-01-31"));
        Launch.idle(3);

        RecyclerView list = analyse.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = (TextView) list.findViewHolderForAdapterPosition(0).itemView;
        // The two documents are the sale and the return. The margin is (100 - 60) - (20 - 12) =
        // 32, while the listed amount stays at the 100 sold.
        assertEquals("1. 李记便利店\n单据 2  金额 100  毛利 32", first.getText().toString());

        first.performClick();
        Activity detail = Launch.follow(analyse, 1);
        // The detail's total is net of the return, 100 - 20 = 80, formatted the way the app
        // formats decimals.
        assertEquals(detail.getString(R.string.wholesale_report_sale_amount, NumberUtils.formatDecimal(new BigDecimal("80"))),
                ((TextView) detail.findViewById(R.id.total_sale_amount_tv)).getText().toString());
    }
}
