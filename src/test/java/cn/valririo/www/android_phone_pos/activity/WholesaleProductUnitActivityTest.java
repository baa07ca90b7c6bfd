/*
 * Adds a product with a second unit holding 12 of the base unit through the unit screen, then
 * types a wholesale price of 2 on the add screen and saves. The product's last two stored rows are
 * read as the base unit and the case: the base keeps sellPrice2 2, and the case, which carries the
 * product's name, gets 2 × 12 = 24. The unit screen is built with an ActivityController so it can
 * be paused, stopped and destroyed before its result reaches the add screen.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WholesaleProductUnitActivityTest {

    /** A case of 12 bottles added on the unit screen: the product is saved per unit, the case at 12 times the bottle's price. */
    @Test
    public void aCaseUnitTakesTwelveTimesTheBasePrice() throws Exception {
        Activity add = WholesaleProductAddActivityTest.openAdd();
        add.onWindowFocusChanged(true);
        // Focus and two looper rounds come before typing so the add screen has finished setting up
        // its fields.
        Launch.idle(2);
        TextView name = add.findViewById(R.id.productNameEt);
        name.requestFocus();
        name.setText("怡宝纯净水555ml");
        add.findViewById(R.id.unitAddLl).performClick();
        Intent unitIntent = shadowOf(add).getNextStartedActivity();
        ActivityController<WholesaleProductUnitActivity> unitScreen =
                Robolectric.buildActivity(WholesaleProductUnitActivity.class, unitIntent).setup();
        Activity units = unitScreen.get();
        // Adding a unit puts a row in the unit list; the list is measured and laid out so
        // getChildAt(0) returns that row.
        units.findViewById(R.id.productUnitAddLl).performClick();
        ListView rows = units.findViewById(R.id.productUnitLs);
        rows.measure(0, 0);
        rows.layout(0, 0, 720, 1280);
        rows.getChildAt(0).findViewById(R.id.unitLl).performClick();
        Launch.idle(1);
        Dialog selector = ShadowDialog.getLatestDialog();
        ((GridView) selector.findViewById(R.id.valueGv)).performItemClick(null, 1, 1);
        // The list is laid out again so row 0 is rebound after the unit choice, before its
        // quantity field is read.
        rows.layout(0, 0, 720, 1280);
        TextView quantity = rows.getChildAt(0).findViewById(R.id.inputEt);
        quantity.requestFocus();
        // 12 is the number of base units in the new unit, which is where the case price of 2 × 12
        // = 24 checked below comes from.
        quantity.setText("12");
        units.findViewById(R.id.saveBtn).performClick();
        assertTrue(units.isFinishing());
        // The unit screen is taken through pause, stop and destroy after finishing, before its
        // result intent is delivered to the add screen by hand.
        unitScreen.pause().stop().destroy();
        shadowOf(add).receiveResult(unitIntent, Activity.RESULT_OK, shadowOf(units).getResultIntent());
        RecyclerView prices = add.findViewById(R.id.productUnitRv);
        // The add screen's unit price rows are bound only after measure and layout, so row 0's
        // wholesale field can be found.
        prices.measure(0, 0);
        prices.layout(0, 0, 720, 1280);
        TextView wholesale = prices.getChildAt(0).findViewById(R.id.wholesalePriceEt);
        wholesale.requestFocus();
        wholesale.setText("2");
        // Focus leaves the price field before saving, so the save happens after the typed 2 is no
        // longer being edited.
        name.requestFocus();
        add.findViewById(R.id.saveBtn).performClick();
        Launch.idle(3);

        assertTrue(add.isFinishing());
        String stored = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SdkProduct\",\"curPage\":1,\"pageSize\":500}");
        JSONArray all = new JSONObject(stored).getJSONObject("data").getJSONArray("result");
        // The product's rows are the last two in the stored list: the base unit second to last and
        // the case last.
        JSONObject bottle = all.getJSONObject(all.length() - 2);
        JSONObject box = all.getJSONObject(all.length() - 1);
        assertEquals("怡宝纯净水555ml", box.getString("name"));
        assertEquals(2, bottle.getDouble("sellPrice2"), 0);
        assertEquals(24, box.getDouble("sellPrice2"), 0);
    }
}
