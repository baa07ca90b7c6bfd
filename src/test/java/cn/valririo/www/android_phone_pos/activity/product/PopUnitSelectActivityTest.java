/*
 * Checks that a unit picked in the unit selector for a newly filled-in product is shown on the add
 * screen. It also checks that the unit is saved, so the synced product data carries it as
 * unitName.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopUnitSelectActivityTest {

    @Test
    public void theUnitPickedForANewProductIsSavedAsItsBaseUnit() throws Exception {
        SignedInShop.signIn();
        Activity add = ProductAddNewActivityTest.filledIn("6900000000031", "测试矿泉水整箱");
        add.findViewById(R.id.unit_ll).performClick();
        Activity units = Launch.follow(add, 1);
        RecyclerView rows = units.findViewById(R.id.unit_recycler_view);
        // Rows are scanned for the one holding the unit text, and each match is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Launch.withText(rows.getChildAt(i), "箱") != null) {
                rows.getChildAt(i).performClick();
            }
        }
        // The selector's result is handed back by hand before the add screen is checked.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
                shadowOf(units).getResultCode(), shadowOf(units).getResultIntent());
        Launch.idle(1);
        assertTrue(Launch.texts(add).contains("箱"));
        add.findViewById(R.id.right_tv).performClick();
        Launch.idle(3);
        String products = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SyncProduct\"}");
        int at = products.indexOf("测试矿泉水整箱");
        // A position above 0 confirms that the new product's name is in the synced data before its
        // unit is checked.
        assertTrue(at > 0);
        assertTrue(products.contains("\"unitName\":\"箱\""));
    }
}
