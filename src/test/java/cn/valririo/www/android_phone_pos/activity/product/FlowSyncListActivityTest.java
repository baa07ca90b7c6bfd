package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.SyncDao;
import cn.valririo.www.vo.SdkSync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlowSyncListActivityTest {

    /**
     * A stock flow another store of the group sent, not yet taken in: the notify connection fetches it at sign-in, the flow sync list shows it and opens it.
     * The list's 同步 asks the push server for the flows sent to this shop: 880002, taken in before and not announced at sign-in, comes back and is listed.
     */
    @Test
    public void aFlowSentFromAnotherStoreIsListedAndOpens() throws Exception {
        Activity main = DiscardProductListActivityTest.mainInMode(13); // flow sync (retail menu 13)
        // the east store's flow 880001 to this shop, announced by the push channel at sign-in
        for (int i = 0; i < 10 && SyncDao.getInstance().count("uid=?", new String[]{"880001"}) == 0; i++) {
            Launch.idle(1);
        }
        Activity list = Launch.follow(main, 1);
        Launch.idle(2);
        assertTrue(Launch.texts(list).toString(), Launch.texts(list).toString().contains("鑫旺食品东城分店"));
        ListView rows = list.findViewById(R.id.order_ls);
        rows.performItemClick(null, 0, 0);
        SdkSync opened = (SdkSync) shadowOf(list).getNextStartedActivity().getBundleExtra("mybundle").getSerializable("sdkSync");
        assertEquals(880001L, opened.getUid());
        assertEquals(880001L, opened.getStockFlowId());

        assertEquals(0, SyncDao.getInstance().count("uid=?", new String[]{"880002"}));
        list.findViewById(R.id.sync_tv).performClick();
        Launch.dialogInFront(list).findViewById(R.id.ok_btn).performClick();
        for (int i = 0; i < 10 && SyncDao.getInstance().count("uid=?", new String[]{"880002"}) == 0; i++) {
            Launch.idle(1);
        }
        // the list opened again from the menu
        app.util.DeviceUtil.resetClickTime();
        main.findViewById(R.id.left_iv).performClick();
        shadowOf(main).getNextStartedActivity();
        DiscardProductListActivityTest.answer(main, Activity.RESULT_OK, new Intent().putExtra("menu", 13));
        Activity again = Launch.follow(main, 1);
        Launch.idle(2);
        assertEquals(2, ((ListView) again.findViewById(R.id.order_ls)).getAdapter().getCount());
    }
}
