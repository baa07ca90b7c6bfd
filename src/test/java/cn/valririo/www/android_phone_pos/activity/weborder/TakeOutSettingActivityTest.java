package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.common.util.ActivityNavigator;
import app.data.dao.OrderCache;
import app.data.dao.TicketRepository;
import app.data.dao.UserConfigDb;
import app.takeout.verify.WebOrderExecutor;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.vo.ProductOrderAndItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The takeout list's settings: with "automatic" on, a new web order pushed to the till is received,
 * shipped and completed without the cashier, also once the app has started again.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeOutSettingActivityTest {

    @Test
    public void aNewOrderPushedWithAutomaticOnIsReceivedShippedAndCompleted() throws Exception {
        SignedInShop.signIn();
        // a shop that delivers its orders itself: without the delivery platforms the sign-in synced
        // (config 146) the worker ships them, where with them it asks the sale screen which platform
        UserConfigDb.getInstance().delete("configTypeNumber=?", new String[]{"146"});
        AppSettings.loadUserConfigs();
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo()); // the device plays any sound
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openTakeOutSetting(host);
        Activity setting = Launch.launch(shadowOf(host).getNextStartedActivityForResult().intent);
        setting.findViewById(R.id.setting_auto_cb).performClick();
        setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Launch.idle(1);
        // the app starts again: no worker runs until the sale screen starts one for the saved switch
        WebOrderExecutor.getInstance().stop();
        Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        // a customer orders on the shop's mini-program: the server pushes the new order to the till
        SignedInShop.stub("stand-in/customer/placeWebOrder", "{\"account\":\"demo\",\"orderNo\":\"202612180001001\","
                + "\"orderSource\":\"ZIYING_WAIMAI\",\"payType\":2,\"customerId\":0,\"customerName\":\"王五\",\"customerTel\":\"13922223333\","
                + "\"customerAddress\":\"新华路8号\",\"deliveryType\":0,\"totalAmount\":4,\"totalQuantity\":2,\"orderItems\":[{\"id\":11,"
                + "\"productUid\":200001,\"productName\":\"农夫山泉矿泉水550ml\",\"productPrice\":2,\"productSellPrice\":2,\"productQuantity\":2,"
                + "\"productTotalAmount\":4,\"customerPoint\":false}]}");
        BooleanSupplier handled = () -> {
            ProductOrderAndItems order = OrderCache.getInstance().findByOrderNo("202612180001001");
            return order != null && order.getState() == 4 && !TicketRepository.getInstance()
                    .queryTickets("webOrderNo=?", new String[]{"202612180001001"}).isEmpty();
        };
        for (int i = 0; i < 30 && !handled.getAsBoolean(); i++) { // the worker waits a second before completing
            Launch.idle(1);
        }

        assertEquals(4, (int) OrderCache.getInstance().findByOrderNo("202612180001001").getState());
        assertTrue(SignedInShop.stub("pos/v1/productOrder/queryOrderByNo",
                "{\"account\":\"demo\",\"orderNo\":\"202612180001001\"}").contains("\"state\":4"));
        assertEquals(1, TicketRepository.getInstance().queryTickets("webOrderNo=?", new String[]{"202612180001001"}).size());
    }
}
