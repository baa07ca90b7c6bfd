/*
 * Checks the sales summary's figures in two ways. The first test picks January 2026 through the
 * date search screen and checks counts and amounts computed from the stub server's orders. The
 * second test sells and takes back goods on the main screen, then opens the summary from that
 * screen's reports. It checks the refund, amount, cost and profit there. After each test, the
 * account and the wholesale flag are reset.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;

import app.cart.SettingsStore;
import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SellSummaryAnalyseActivityTest {

    @After
    public void signOut() {
        SettingsStore.clearAccount();
        RamState.account = null;
        AppSettings.sensorEnabled = false; // the main screen made the process the wholesale edition
    }

    /** The stub server holds two sales (100 of which 70 paid, 50 paid) and a return of 20 in January 2026. */
    @Test
    public void salesSummaryOfTheChosenMonthIsComputedFromTheShopsOrders() throws Exception {
        SignedInShop.signIn();
        Activity reports = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), WholesaleReportActivity.class));
        reports.findViewById(R.id.sell_summary_analyse_ll).performClick();
        Activity summary = Launch.follow(reports, 1);
        summary.onWindowFocusChanged(true);
        Launch.idle(2);

        // The top-right icon must start the date search screen for a result; the test returns the
        // range in its argsBeginDate and argsEndDate keys.
        summary.findViewById(R.id.rightIv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(summary).getNextStartedActivityForResult();
        assertEquals(WholesaleDebtDetailSearchActivity.class.getName(), pick.intent.getComponent().getClassName());
        Intent range = new Intent().putExtra("argsBeginDate", "2026-01-01").putExtra("argsEndDate", "2026-01-31");
        shadowOf(summary).receiveResult(pick.intent, Activity.RESULT_OK, range);
        Launch.idle(3);

        // Three receipts: the two sales and the return.
        assertEquals(summary.getString(R.string.wholesale_report_receipt_counts, 3), text(summary, R.id.receipt_counts_tv));
        assertEquals(summary.getString(R.string.wholesale_report_product_sales, NumberUtils.format(new BigDecimal("13"))),
                text(summary, R.id.product_sales_tv));
        // Amount is 100 + 50 - 20 = 130.
        assertEquals(summary.getString(R.string.wholesale_report_total_amount, NumberUtils.format(new BigDecimal("130"))),
                text(summary, R.id.total_amount_tv));
        // Received is 70 + 50 paid, less the 20 given back: 100. Debt is 130 - 100 = 30, the
        // unpaid part of the first sale.
        assertEquals(summary.getString(R.string.wholesale_report_received_amount, NumberUtils.format(new BigDecimal("100"))),
                text(summary, R.id.received_amount_tv));
        assertEquals(summary.getString(R.string.wholesale_report_debt_amount, NumberUtils.format(new BigDecimal("30"))),
                text(summary, R.id.debt_amount_tv));
    }

    /**
     * 30 x 农夫山泉矿泉水550ml (buy price 1.20) sold at 2.00 and 4 x 旺旺雪饼84g (buy price 3.50) taken back at 5.50 on the
     * main screen, then its reports' summary of the last 30 days: the return takes its amount and cost off.
     */
    @Test
    public void anOrderMadeOnTheMainScreenCostsItsProductsBuyPrice() throws Exception {
        Activity main = NewWholesaleMainActivityTest.openMain();
        NewWholesaleMainActivityTest.grant("product", "productRead"); // the cashier's role may see costs
        main.findViewById(R.id.select_product_btn).performClick();
        Launch.idle(1);
        // Product at position 0, quantity 30 at 2.00, makes a sale of 60. Each order is settled
        // and paid before the next item is picked.
        NewWholesaleMainActivityTest.pick(main, 0, "30");
        main.findViewById(R.id.settle_btn).performClick();
        NewWholesaleMainActivityTest.pay(Launch.launch(NewWholesaleMainActivityTest.started(main)));
        // A negative quantity on position 2 makes a return: 4 x 5.50 = 22.
        NewWholesaleMainActivityTest.pick(main, 2, "-4");
        main.findViewById(R.id.settle_btn).performClick();
        NewWholesaleMainActivityTest.pay(Launch.launch(NewWholesaleMainActivityTest.started(main)));

        // No range is chosen here, so the summary shows its default last 30 days.
        main.findViewById(R.id.report_ll).performClick();
        Activity reports = Launch.launch(NewWholesaleMainActivityTest.started(main));
        reports.findViewById(R.id.sell_summary_analyse_ll).performClick();
        Activity summary = Launch.follow(reports, 1);
        summary.onWindowFocusChanged(true);
        Launch.idle(2);

        // Amount 60 - 22 = 38. Cost 30 x 1.20 - 4 x 3.50 = 36 - 14 = 22. Profit 38 - 22 = 16.
        assertEquals(summary.getString(R.string.wholesale_report_receipt_refund, NumberUtils.format(new BigDecimal("-22"))),
                text(summary, R.id.refund_total_amount_tv));
        assertEquals(summary.getString(R.string.wholesale_report_total_amount, NumberUtils.format(new BigDecimal("38"))),
                text(summary, R.id.total_amount_tv));
        assertEquals(summary.getString(R.string.wholesale_report_total_cost, NumberUtils.format(new BigDecimal("22"))),
                text(summary, R.id.total_cost_amount_tv));
        assertEquals(summary.getString(R.string.wholesale_report_total_profit, NumberUtils.format(new BigDecimal("16"))),
                text(summary, R.id.total_profit_amount_tv));
    }

    /**
     * Assumes the id names a TextView on that screen; any other view fails the cast.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
