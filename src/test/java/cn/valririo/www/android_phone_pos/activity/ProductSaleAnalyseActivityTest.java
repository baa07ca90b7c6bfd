/*
 * Checks the product sales analysis against orders posted to the stub server. It signs in, posts
 * one sale and one return of the same product, and opens the analysis from the reports screen. It
 * then finds that product's row in the laid-out list and checks its figures. Last, it opens the
 * row's detail and checks the net sale amount there.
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
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ProductSaleAnalyseActivityTest {

    /** A sale of 3 心相印抽纸3包 (buy price 8.5) and a return of 1 today: the product's line and its detail. */
    @Test
    public void salesPerProductAreComputedFromTheOrdersItems() throws Exception {
        SignedInShop.signIn();
        // Shared start of both order items, left open so each order can append its own quantity
        // and line total; 38.7 over 3 is 12.9 each.
        String item = "{\"productUid\":200005,\"productName\":\"心相印抽纸3包\",\"productBuyPrice\":8.5,";
        SignedInShop.stub("zdwlapi/OrderOrTicketZdwlApi/createProductOrderOrTicket", "{\"isDraft\":0,\"totalAmount\":38.7,"
                + "\"receivedAmount\":38.7,\"productOrderItemList\":[" + item + "\"productQuantity\":3,\"productTotalAmount\":38.7}]}");
        // A return is an order with a negative quantity and negative amounts: -1 item at -12.9.
        SignedInShop.stub("zdwlapi/OrderOrTicketZdwlApi/createProductOrderOrTicket", "{\"isDraft\":0,\"totalAmount\":-12.9,"
                + "\"receivedAmount\":-12.9,\"productOrderItemList\":[" + item + "\"productQuantity\":-1,\"productTotalAmount\":-12.9}]}");
        Activity reports = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), WholesaleReportActivity.class));
        reports.findViewById(R.id.product_sell_analyse_ll).performClick();
        Activity analyse = Launch.follow(reports, 1);
        // The test gives the window focus itself, as a device would, then idles so the work the
        // screen starts can run.
        analyse.onWindowFocusChanged(true);
        Launch.idle(3);

        RecyclerView list = analyse.findViewById(R.id.recycler_view);
        // RecyclerView binds no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without these calls.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        TextView line = null;
        // Every row must fit in the 1280 px laid out, or its holder is null and the loop throws;
        // if more than one row matches, the last one is kept.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = list.findViewHolderForAdapterPosition(i).itemView;
            if (v instanceof TextView && ((TextView) v).getText().toString().contains("心相印抽纸3包")) {
                line = (TextView) v;
            }
        }
        // The message lists the screen's texts, so a missing row shows what was displayed instead.
        assertNotNull(Launch.texts(analyse).toString(), line);
        // profit: (38.7 - 12.9) - (3 - 1) x 8.5
        assertEquals("销售 3  金额 38.7  毛利 8.8", line.getText().toString().split("\n")[1]);

        // The row's second line gives the sale alone (3 items, 38.7), while the detail totals sale
        // and return: 38.7 - 12.9 = 25.8.
        line.performClick();
        Activity detail = Launch.follow(analyse, 1);
        assertEquals(detail.getString(R.string.wholesale_report_sale_amount, NumberUtils.format(new BigDecimal("25.8"))),
                ((TextView) detail.findViewById(R.id.total_sale_amount_tv)).getText().toString());
    }
}
