/*
 * Signs in, takes a customer row from the stub server's customer page and opens the customer
 * detail screen with it, then follows the order count into the receipt query screen. The receipt
 * list is laid out by hand so that its rows exist. The test then checks the row count and the
 * first row's order number, and checks that clicking that row starts the share screen for the same
 * receipt.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.json.JsonHelper;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.WholesaleCustomer;
import cn.valririo.www.vo.WholesaleReceipt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WholesaleReceiptQueryActivityTest {

    /** The customer's order count opens the sale receipts of the last three years; one opens to share. */
    @Test
    public void customersSaleReceiptsAreListedFromTheServer() throws Exception {
        SignedInShop.signIn();
        String page = SignedInShop.stub("zdwlapi/CustomerZdwlApi/queryCustomerPages", "{\"keyword\":\"李记便利店\"}");
        // The first entry of data.result is turned back into JSON text, so that Gson can build the
        // WholesaleCustomer that the detail screen reads from the "wholesaleCustomer" extra.
        String row = new JSONObject(page).getJSONObject("data").getJSONArray("result").getJSONObject(0).toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WholesaleCustomerDetailActivity.class)
                .putExtra("wholesaleCustomer", JsonHelper.getGson().fromJson(row, WholesaleCustomer.class));
        Activity detail = Launch.launch(intent);
        detail.findViewById(R.id.order_cnt_ll).performClick();
        Activity query = Launch.follow(detail, 1);
        Launch.idle(2);

        RecyclerView list = query.findViewById(R.id.receiptRv);
        // A RecyclerView binds no view holders until it has been measured and laid out. Without
        // this pass at an exact 720x1280, findViewHolderForAdapterPosition(0) below would return
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // the customer's one sale; its return and the other customer's sale are not listed
        assertEquals(Launch.texts(query).toString(), 1 + 1, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // The expected text goes through the wholesale_order_no resource, so the check follows the
        // resource's wording rather than a fixed prefix.
        assertEquals(query.getString(R.string.wholesale_order_no, "XS202601150001"),
                ((TextView) first.findViewById(R.id.orderNoTv)).getText().toString());
        first.performClick();
        // The share screen is not launched here; only its intent is read, and its "receiptData"
        // parcelable must carry the same web order number.
        Intent share = shadowOf(query).getNextStartedActivity();
        assertEquals(WholesaleReceiptShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("XS202601150001", ((WholesaleReceipt) share.getParcelableExtra("receiptData")).getWebOrderNo());
    }
}
