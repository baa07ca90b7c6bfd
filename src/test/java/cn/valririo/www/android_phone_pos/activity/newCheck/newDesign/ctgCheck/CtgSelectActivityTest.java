/*
 * Creates a category check from the sale screen. Create with no category picked only shows a
 * toast; after the tree's first row is picked, create leads to the confirm screen. The plan saved
 * on the device is expected to carry the typed name, plan type -9999 and category 101 as its first
 * scope.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ctgCheck;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckDataGetActivityTest;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.hangorder.PosSettings;

import static org.junit.Assert.assertEquals;

/** A category check: named, its category picked in the tree, confirmed; the plan is kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class CtgSelectActivityTest {

    @Test
    public void aCategoryCheckIsCreatedForThePickedCategory() throws Exception {
        // Unfinished plans on the shop are deleted first, so the entry leads to mode selection.
        Activity main = CheckDataGetActivityTest.mainOfStockTaker();
        Activity select = Launch.follow(CheckDataGetActivityTest.checkData(main), 1);
        ((ListView) select.findViewById(R.id.mode_ls)).performItemClick(null, 2, 2); // category check
        Activity name = Launch.follow(select, 1);
        ((TextView) name.findViewById(R.id.name_et)).setText("饮料盘点");
        name.findViewById(R.id.next_btn).performClick();
        Activity ctgs = Launch.follow(name, 1);
        ctgs.findViewById(R.id.create_btn).performClick(); // nothing picked yet
        // The toast uses its own layout, so its text is read from the msg view inside it instead
        // of from the toast itself.
        assertEquals("请先选择分类", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
        RecyclerView tree = ctgs.findViewById(R.id.lv);
        // A view holder exists only for a laid-out row; position 0 is the first category in the
        // tree.
        tree.findViewHolderForAdapterPosition(0).itemView.performClick();
        ctgs.findViewById(R.id.create_btn).performClick();
        Activity confirm = Launch.follow(ctgs, 1);
        confirm.findViewById(R.id.create_btn).performClick();
        Launch.idle(1);

        SyncStockTakingPlan plan = PosSettings.getSavedCheckPlan();
        assertEquals("饮料盘点", plan.getPlanName());
        assertEquals(-9999, (int) plan.getPlanType());
        // 101 is the shop's uid for the category in the tree's first row.
        assertEquals(101L, (long) plan.getScopes().get(0).getEntityKey());
    }
}
