/*
 * Stores a category check plan directly with PosSettings.savePlan, then walks through the menu,
 * home, progress and checking screens. It posts a scan as an InputEvent on the bus. The scanned
 * product is outside the plan's category, so PopProductNotInScope must open showing the product
 * and its category, and no check row may exist for the plan.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.newCheck.main.MainMenuActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A drinks check kept on the device resumes from the stock-taking home; a scanned snack is refused. */
@RunWith(RobolectricTestRunner.class)
public class PopProductNotInScopeTest {

    @Test
    public void aProductOutsideTheCategoriesIsNotCounted() throws Exception {
        SignedInShop.signIn();
        // the category check of drinks (101) as CtgCheckCreateConfirmActivity keeps it
        SyncStockTakingPlan plan = new SyncStockTakingPlan();
        // Plan, scope and participant all carry -9999 as the plan's uid so that they refer to one
        // plan; the final query looks rows up by that same value.
        plan.setUid(-9999L);
        plan.setPlanType(-9999);
        plan.setPlanName("饮料盘点");
        plan.setCreateCashierUid(RamState.getCashierUid());
        plan.setStatus(1);
        plan.setCreateTime(new Date());
        SyncStockTakingPlanScope scope = new SyncStockTakingPlanScope();
        scope.setStockTakingPlanUid(-9999L);
        // A scope of type 1 with entity key 101 restricts the check to category 101.
        scope.setScopeType(1);
        scope.setEntityKey(101L);
        plan.setScopes(new ArrayList<>(List.of(scope)));
        SyncStockTakingPlanParticipant participant = new SyncStockTakingPlanParticipant();
        participant.setStockTakingPlanUid(-9999L);
        participant.setParticipantType(1);
        participant.setParticipantUid(-9999L);
        participant.setUid(-9999L);
        participant.setStatus(1);
        // Both the join time and the last update time reuse the plan's creation time.
        participant.setJoinTime(plan.getCreateTime());
        participant.setLastUpdateTime(plan.getCreateTime());
        plan.setParticipants(new ArrayList<>(List.of(participant)));
        PosSettings.savePlan(plan);

        // the menu opens the home, which resumes the saved check on its progress screen
        Activity menu = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
        Activity home = Launch.follow(menu, 1);
        // Gives the home three idle steps to load before it resumes the saved plan on its progress
        // screen.
        Launch.idle(3);
        Activity progress = Launch.follow(home, 1);
        progress.findViewById(R.id.start_btn).performClick();
        Activity checking = Launch.follow(progress, 1);
        // The scan reaches the checking screen as a bus event of type 0 carrying the barcode, not
        // as key events.
        InputEvent scan = new InputEvent();
        scan.setType(0);
        scan.setData("6920658211029");
        BusProvider.getInstance().post(scan);
        Launch.idle(1);

        Activity refused = Launch.follow(checking, 1);
        assertEquals(PopProductNotInScope.class, refused.getClass());
        assertTrue(Launch.texts(refused).contains("旺旺雪饼84g"));
        assertTrue(Launch.texts(refused).contains("零食"));
        // No rows stored under the plan uid shows that the refused product was not counted.
        assertEquals(0, ProductCheckDao.getInstance().query("planUid=?", new String[]{"-9999"}).size());
    }
}
