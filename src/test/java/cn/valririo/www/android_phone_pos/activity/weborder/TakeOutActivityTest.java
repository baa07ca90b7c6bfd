package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.common.util.ActivityNavigator;
import app.data.dao.NotifyFlagDao;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.notification.NotifyFlag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TakeOutActivityTest {

    /** Takeout orders, settings, "sync web orders": the server's order comes back into the list. */
    @Test
    public void syncedWebOrderIsListed() throws Exception {
        SignedInShop.signIn();
        // the web order notices the push channel keeps (message type 2000) start the sync after this id
        NotifyFlag flag = new NotifyFlag();
        flag.setMessageType(2000);
        NotifyFlagDao.getInstance().saveAll(Collections.singletonList(flag));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openTakeOut(host);
        Activity takeOut = Launch.launch(shadowOf(host).getNextStartedActivity());
        takeOut.onWindowFocusChanged(true);
        Launch.idle(1);

        takeOut.findViewById(R.id.right_tv_setting).performClick();
        Intent open = shadowOf(takeOut).getNextStartedActivityForResult().intent;
        Activity setting = Launch.launch(open);
        setting.findViewById(R.id.sync_web_order_btn).performClick();
        Launch.idle(3);
        setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(takeOut).receiveResult(open, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        Launch.idle(3);

        RecyclerView orders = takeOut.findViewById(R.id.orders_recyclerview);
        assertEquals(1, orders.getAdapter().getItemCount());
        orders.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        orders.layout(0, 0, 720, 1280);
        assertTrue(Launch.texts(takeOut).toString(), Launch.texts(takeOut).contains("13922223333"));
    }
}
