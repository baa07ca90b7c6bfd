package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.common.util.ActivityNavigator;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.scanner.ScanReader;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** On a device with a hardware scanner the checking screen opens on the list of what was counted. */
@RunWith(RobolectricTestRunner.class)
public class CheckSummaryFragmentTest {

    @Test
    public void aCountedProductIsListed() throws Exception {
        SignedInShop.signIn();
        // a handheld with a trigger-key barcode reader
        RamState.scanner = new ScanReader() {
            @Override
            public String getName() {
                return "PDA";
            }
        };
        SyncStockTakingPlan plan = new SyncStockTakingPlan();
        plan.setUid(7003L);
        plan.setPlanType(1);
        plan.setPlanName("全店盘点");
        plan.setParticipants(new ArrayList<>());
        plan.setScopes(new ArrayList<>());
        StockTakingPlanState.setPlan(plan);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openCheckingMode(host, 0, plan);
        Activity checking = Launch.follow(host, 1);

        InputEvent scan = new InputEvent();
        scan.setType(0);
        scan.setData("6921168509256");
        BusProvider.getInstance().post(scan);
        Launch.idle(1);
        Activity count = Launch.follow(checking, 1);
        count.findViewById(R.id.num_3).performClick();
        count.findViewById(R.id.ok_btn).performClick();
        shadowOf(checking).receiveResult(shadowOf(checking).getNextStartedActivityForResult().intent,
                shadowOf(count).getResultCode(), shadowOf(count).getResultIntent());
        Launch.idle(1);

        ListView checked = checking.findViewById(R.id.checked_ls);
        assertEquals(1, checked.getAdapter().getCount());
        assertNotNull(Launch.withText(checked.getAdapter().getView(0, null, checked), "农夫山泉矿泉水550ml"));
    }
}
