/*
 * Checks a supplier's reconciliation screen. It reads the supplier's row from the stub server and
 * opens that supplier's detail screen with it. From there it goes to the reconciliation and looks
 * for a known purchase order's number and time.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.json.JsonHelper;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.WholesaleSupplier;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SupplierReconciliationActivityTest {

    /** The supplier's reconciliation lists its purchase orders with what each still owes. */
    @Test
    public void suppliersPurchaseOrdersAreListed() throws Exception {
        SignedInShop.signIn();
        // The supplier comes from the stub server's own answer, so the detail screen gets the same
        // fields the app would receive.
        String page = SignedInShop.stub("zdwlapi/SupplierZdwlApi/querySupplier", "{\"supplierName\":\"东莞利民粮油商行\"}");
        // Takes the first row of data.result; an empty result throws here.
        String row = new JSONObject(page).getJSONObject("data").getJSONArray("result").getJSONObject(0).toString();
        Activity detail = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), WholesaleSupplierDetailActivity.class)
                .putExtra("wholesaleSupplier", JsonHelper.getGson().fromJson(row, WholesaleSupplier.class)));
        detail.findViewById(R.id.supplier_receipt_detail_ll).performClick();
        Activity reconciliation = Launch.follow(detail, 1);
        reconciliation.onWindowFocusChanged(true);
        Launch.idle(2);
        // Lays the screen out so the list binds its rows before their texts are read.
        NewWholesaleMainActivityTest.layout(reconciliation);
        List<String> texts = Launch.texts(reconciliation);
        assertTrue(texts.toString(), texts.contains("CG202601100001") && texts.contains("2026-01-10 10:00:00"));
    }
}
