package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.SyncDao;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.SdkUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlowSyncListActivityTest {

    @Test
    public void aFlowSentFromAnotherStoreIsListedAndOpens() throws Exception {
        // flow sync (retail menu 13); a stock-in the branch store sent, not yet taken in
        Activity main = DiscardProductListActivityTest.mainInMode(13);
        SdkSync sync = new SdkSync();
        sync.setUid(7701L);
        sync.setSyncTypeNumber(12);
        sync.setDatetime("2026-12-01 10:00:00");
        SdkUser from = new SdkUser();
        from.setCompany("城东分店");
        sync.setFromSdkUser(from);
        sync.setToSdkUser(new SdkUser());
        SyncDao.getInstance().update(sync);
        Activity list = Launch.follow(main, 1);
        Launch.idle(2);
        assertTrue(Launch.texts(list).toString(), Launch.texts(list).toString().contains("城东分店"));
        ListView rows = list.findViewById(R.id.order_ls);
        rows.performItemClick(null, 0, 0);
        SdkSync opened = (SdkSync) shadowOf(list).getNextStartedActivity().getBundleExtra("mybundle").getSerializable("sdkSync");
        assertEquals(7701L, opened.getUid());
    }
}
