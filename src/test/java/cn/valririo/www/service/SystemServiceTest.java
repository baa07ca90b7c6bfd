package cn.valririo.www.service;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.data.dao.OrderCache;
import app.lib.core.dao.NotifyRecordDao;
import cn.valririo.network.entity.NotifyMessage;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.service.socket.NotifyRecordSaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The notify connection of SystemService fetches a web order the push channel named; the sale screen warns of it. */
@RunWith(RobolectricTestRunner.class)
public class SystemServiceTest {

    @Test
    public void aPushedWebOrderIsStoredAndWarnedOf() throws Exception {
        SignedInShop.signIn();
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo()); // the device plays any sound
        Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        int shown = ShadowToast.shownToastCount();
        // the server's web order 9001, named by the push channel
        noticeFetchedAtRestart(71, 2000, "9001", () -> ShadowToast.shownToastCount() > shown);

        assertNotNull(OrderCache.getInstance().findByOrderNo("202601200001001"));
        assertTrue(NotifyRecordDao.getInstance().queryUnprocessed().isEmpty());
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("您有新的网络订单", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
    }

    /** The push channel's notice, kept before its details were fetched; the services restart (as leaving the settings does). */
    public static void noticeFetchedAtRestart(long id, int type, String ids, BooleanSupplier done) throws Exception {
        NotifyMessage notice = new NotifyMessage();
        notice.Id = id;
        notice.MessageType = type;
        notice.HasSubTable = true;
        notice.MessageContent = ids;
        NotifyRecordSaver.saveRecord(notice);
        Thread restart = new Thread(ManagerApp::startServices);
        restart.start();
        for (int i = 0; i < 30 && (restart.isAlive() || !done.getAsBoolean()); i++) {
            Launch.idle(1);
            Launch.startServices();
        }
    }
}
