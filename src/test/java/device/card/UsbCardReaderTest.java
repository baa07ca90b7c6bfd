/*
 * Sets the card read type screen to read sector 2 with a typed key and a chosen data type. It then
 * checks that a UsbCardReader reads a card presented through the MT3 native functions and posts
 * the card's data. pick drives each setting through its selector screen, and the test subscribes
 * on the bus to collect what the reader posts.
 */
package device.card;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mtreader.MT3NativeFunc;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.setting.CardReadTypeActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The MT3 card reader reads the sector, key and data type that the card read type screen keeps. */
@RunWith(RobolectricTestRunner.class)
public class UsbCardReaderTest {

    /**
     * Data of each InputEvent heard while this test is registered on the bus, in the order posted.
     */
    private final List<String> read = new ArrayList<>();

    @Subscribe
    public void onInput(InputEvent event) {
        read.add(event.getData());
    }

    @Test
    public void cardIsReadInThePickedSectorAndDataType() throws Exception {
        SignedInShop.signIn();
        Activity cardRead = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), CardReadTypeActivity.class));
        pick(cardRead, R.id.card_read_type_ll, 1); // 读卡: the card's sector data
        pick(cardRead, R.id.card_sector_ll, 2);
        pick(cardRead, R.id.card_data_type_ll, 1);
        ((TextView) cardRead.findViewById(R.id.password_et)).setText("A1B2C3D4E5F6");
        cardRead.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        UsbCardReader reader = new UsbCardReader();
        reader.startReading(); // takes the settings
        reader.stopReading();
        MT3NativeFunc.attachReader();
        MT3NativeFunc.opendevicefd(3);
        // Sixteen blocks at four per sector, so sector 2, block 0 is index 2 × 4 + 0 = 8; every
        // other block stays null.
        byte[][] blocks = new byte[16][];
        blocks[8] = "M0042".getBytes(StandardCharsets.US_ASCII); // sector 2, block 0
        // The six key bytes are the text typed into password_et, A1B2C3D4E5F6, read as hex, so
        // authenticate is expected to pass.
        MT3NativeFunc.presentCard(new byte[]{1, 2, 3, 4}, blocks, new byte[]{(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6});
        // Registered only around the read, so read holds only what authenticate and readAndEmit
        // post.
        BusProvider.getInstance().register(this);
        assertTrue(reader.authenticate());
        reader.readAndEmit();
        BusProvider.getInstance().unregister(this);

        assertEquals(List.of("M0042"), read);
    }

    /**
     * Clicks a row, launches the selector that the row started for a result, and taps the item at
     * position. It then delivers the selector's result code and intent back to the screen. A row
     * that starts no activity for result leaves asked null, and the test fails there.
     */
    private static void pick(Activity screen, int row, int position) throws Exception {
        screen.findViewById(row).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        Activity selector = Launch.launch(asked.intent);
        ((ListView) selector.findViewById(R.id.item_ls)).performItemClick(null, position, position);
        shadowOf(screen).receiveResult(asked.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }
}
