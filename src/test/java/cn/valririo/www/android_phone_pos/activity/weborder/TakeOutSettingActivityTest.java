package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.util.ActivityNavigator;
import app.data.dao.OrderCache;
import app.data.dao.TicketRepository;
import app.takeout.verify.WebOrderExecutor;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The takeout list's settings: "automatic" handles the web orders synced after it without the cashier,
 * also once the app has started again.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeOutSettingActivityTest {

    @Test
    public void aNewOrderSyncedWithAutomaticOnIsReceivedShippedAndCompleted() throws Exception {
        SignedInShop.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openTakeOutSetting(host);
        Activity setting = Launch.launch(shadowOf(host).getNextStartedActivityForResult().intent);
        setting.findViewById(R.id.setting_auto_cb).performClick();
        setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Launch.idle(1);
        // the app starts again: no worker runs until the main screen starts one for the saved switch
        WebOrderExecutor.getInstance().stop();
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        TakeOutActivityTest.syncedTakeOut(main);
        for (int i = 0; i < 60 && OrderCache.getInstance().findByOrderNo("202601200001001").getState() != 4; i++) {
            Launch.idle(1);
        }

        assertEquals(4, (int) OrderCache.getInstance().findByOrderNo("202601200001001").getState());
        assertTrue(SignedInShop.stub("pos/v1/productOrder/queryOrderByNo",
                "{\"account\":\"demo\",\"orderNo\":\"202601200001001\"}").contains("\"state\":4"));
        assertEquals(1, TicketRepository.getInstance().queryTickets("webOrderNo=?", new String[]{"202601200001001"}).size());
    }
}
