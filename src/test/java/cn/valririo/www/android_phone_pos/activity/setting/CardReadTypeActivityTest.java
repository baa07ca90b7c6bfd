/*
 * Checks that the card read settings chosen on their screen are stored where the card reader reads
 * them. Settings row 1 opens the hardware screen, and its card-read row opens this screen for a
 * result. The sector and the read type are each picked through a list screen, and back stores
 * them. Reopening the screen must show the stored read type and hide the password row.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.cart.SettingsStore;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, hardware, card read type: the card reader (UsbCardReader) reads what the screen keeps. */
@RunWith(RobolectricTestRunner.class)
public class CardReadTypeActivityTest {

    @Test
    public void pickedReadTypeAndSectorReachTheReader() throws Exception {
        SignedInShop.signIn();
        Activity settings = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        ((ListView) settings.findViewById(R.id.menu_ls)).performItemClick(null, 1, 1);
        Activity devices = Launch.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        devices.findViewById(R.id.card_read_ll).performClick();
        Activity cardRead = Launch.launch(shadowOf(devices).getNextStartedActivityForResult().intent);
        // Position 3 of the sector list is stored as sector index 3.
        pick(cardRead, R.id.card_sector_ll, 3);
        pick(cardRead, R.id.card_read_type_ll, 0); // 不读卡: only the card's number
        // Back is the step that stores the choices, so the asserts come after it.
        cardRead.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals(3, SettingsStore.getCardSectorIndex());
        assertTrue(SettingsStore.isCardDirectRead());
        Activity again = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), CardReadTypeActivity.class));
        assertEquals("不读卡", ((TextView) again.findViewById(R.id.card_read_type_tv)).getText().toString());
        // With direct read only the card number is taken, so the password row stays hidden on
        // reopening.
        assertEquals(View.GONE, again.findViewById(R.id.password_ll).getVisibility());
    }

    /**
     * Clicks a row of the screen and launches the list it starts for a result. It then clicks the
     * given position and hands the list's result code and intent back to the screen.
     */
    private static void pick(Activity screen, int row, int position) throws Exception {
        screen.findViewById(row).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        Activity selector = Launch.launch(asked.intent);
        ((ListView) selector.findViewById(R.id.item_ls)).performItemClick(null, position, position);
        shadowOf(screen).receiveResult(asked.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }
}
