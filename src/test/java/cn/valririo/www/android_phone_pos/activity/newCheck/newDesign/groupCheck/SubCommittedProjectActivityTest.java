/*
 * Creates a team plan directly through the shop, with one sub plan of status 20 scoped to category
 * 101, and commits two cashiers' counts of one product to that sub plan. Opening the sub plan from
 * progress should bring up SubCommittedProjectActivity. That screen loads the shop's summary into
 * local tables, which are then read through StockQueryManager and DatabaseHelper and checked.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.data.dao.DatabaseHelper;
import app.data.dao.StockQueryManager;
import cn.garravan.valririo.sync.entity.SyncStockTakingItem;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckDataGetActivityTest;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertEquals;

/** A team check's progress lists its sub plans; a committed one shows what its cashiers counted, as the shop sums it. */
@RunWith(RobolectricTestRunner.class)
public class SubCommittedProjectActivityTest {

    @Test
    public void aCommittedSubPlanShowsTheShopsSummaryOfItsCounts() throws Exception {
        Activity main = CheckDataGetActivityTest.mainOfStockTaker();
        long planUid = System.currentTimeMillis();
        // planUid + 1 gives the sub plan a uid that differs from its parent within the same run.
        long subUid = planUid + 1;
        // The parent is created by the signed-in cashier, so the entry opens progress with its sub
        // plan list instead of a join screen.
        SignedInShop.stub("valririo-api2/pos/v1/stockTaking/createPlan", "{\"account\":\"demo\",\"plan\":{\"uid\":" + planUid
                + ",\"planName\":\"团队盘点\",\"planType\":2,\"createCashierUid\":" + RamState.getCashierUid()
                + ",\"createTime\":\"2026-01-01 08:00:00\",\"childrenPlans\":[{\"uid\":" + subUid + ",\"parentPlanUid\":" + planUid
                + ",\"planName\":\"饮料组\",\"planType\":3,\"status\":20,\"createCashierUid\":10002,\"createTime\":\"2026-01-01 08:00:00\""
                + ",\"endTime\":\"2026-01-01 10:00:00\",\"scopes\":[{\"stockTakingPlanUid\":" + subUid + ",\"scopeType\":1,\"entityKey\":101}]}]}}");
        // two cashiers of the sub plan counted Coca-Cola: 10 and 5
        for (int counted : new int[]{10, 5}) {
            // Each count also serves as its participant uid, so 10 and 5 are two different
            // participants; the shop's sum for product 200002 is then 10 + 5 = 15.
            SignedInShop.stub("valririo-api2/pos/v1/stockTaking/commitStockTakingData", "{\"account\":\"demo\",\"stockTakingPlanUid\":" + subUid
                    + ",\"participantUid\":" + counted + ",\"stockItems\":[{\"productUid\":200002,\"takingStock\":" + counted + "}]}");
        }

        Activity progress = Launch.follow(CheckDataGetActivityTest.checkData(main), 1);
        ((ListView) progress.findViewById(R.id.sub_plan_ls)).performItemClick(null, 0, 0);
        Activity sub = Launch.follow(progress, 1);
        assertEquals(SubCommittedProjectActivity.class, sub.getClass());
        // Three idle steps let the sub plan screen download the summary and write it to the local
        // tables.
        Launch.idle(3);

        // Null selection and arguments read every summed item, so the size of 1 means one row for
        // the single product counted.
        List<SyncStockTakingItem> summed = StockQueryManager.getInstance().queryItems(null, null);
        assertEquals(1, summed.size());
        assertEquals(200002L, summed.get(0).getProductUid());
        assertEquals(15, summed.get(0).getNewStock().intValue());
        // the six products of the shop were all created after the sub plan (2026-01-01 08:00)
        assertEquals(6, DatabaseHelper.countRows("tempProduct", null, null));
        // the cashier holds the stock right (1369619075620456481): the summary's five (editable) rows
        assertEquals(5, ((ListView) sub.findViewById(R.id.lv)).getAdapter().getCount());
    }
}
