package cn.valririo.www.service;

import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.WebOrderEvent;

import static org.junit.Assert.assertEquals;

/** A new web order on the sale screen starts the order warning, which rings and shows its notice. */
@RunWith(RobolectricTestRunner.class)
public class ServiceWarningTest {

    @Test
    public void aNewWebOrderShowsTheOrderWarning() throws Exception {
        SignedInShop.signIn();
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo()); // the device plays any sound
        Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        int shown = ShadowToast.shownToastCount();

        newWebOrder();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        Toast warning = ShadowToast.getLatestToast();
        assertEquals("您有新的网络订单", ((TextView) warning.getView().findViewById(R.id.msg)).getText().toString());

        newWebOrder(); // a second one within 5 seconds of the warning rings no more
        assertEquals(shown + 1, ShadowToast.shownToastCount());
    }

    /** What the push channel posts for a new web order. */
    private static void newWebOrder() throws Exception {
        WebOrderEvent newOrder = new WebOrderEvent();
        newOrder.setType(0);
        BusProvider.getInstance().post(newOrder);
        Launch.startServices();
        Launch.idle(1);
    }
}
