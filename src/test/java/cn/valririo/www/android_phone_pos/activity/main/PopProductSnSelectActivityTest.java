/*
 * Makes product 200002 a serial-number product in a shop whose second industry is set. It inserts
 * the commonattribute flag and two serial rows with state 1, then types the product's barcode into
 * MainActivity. The serial picker started for result is answered with its second row and ok, and
 * the first sale line must carry SN-0002.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.DatabaseProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * In a digital-industry shop a product sold by serial number with several serials in stock asks
 * which one (PopProductSnSelectActivity, from ProductActionChain); the sale line carries it.
 */
@RunWith(RobolectricTestRunner.class)
public class PopProductSnSelectActivityTest {

    @Test
    public void chosenSerialNumberGoesOnTheSaleLine() throws Exception {
        SignedInShop.signIn();
        RamState.user.setSecondIndustry("数码家电");
        // Marks product 200002 for user 1 as sold by serial, which is what leads to the serial
        // picker.
        DatabaseProvider.getDatabase().execSQL("INSERT INTO productcommonattribute(userId, productUid, enableSN) VALUES (?, ?, ?)",
                new Object[]{1, 200002, 1});
        // Two serials are stored, so the device has to ask which one.
        for (String sn : new String[]{"SN-0001", "SN-0002"}) {
            DatabaseProvider.getDatabase().execSQL("INSERT INTO productSn(userId, productUid, sn, state) VALUES (?, ?, ?, ?)",
                    new Object[]{1, 200002, sn, 1});
        }
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Drains the starts left from sign-in, so that the next start fetched is the serial
        // picker.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // drops what the sign-in started
        }
        RamState.account.setIsMaster(false);
        for (char c : "6928804011142\n".toCharArray()) {
            int key = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        Launch.idle(1);

        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        Activity snSelect = Launch.launch(asked.intent);
        ((ListView) snSelect.findViewById(R.id.snLv)).performItemClick(null, 1, 1);
        // Picking a row alone does not answer the screen; ok sets the result that is handed back
        // below.
        snSelect.findViewById(R.id.okBtn).performClick();
        shadowOf(main).receiveResult(asked.intent, shadowOf(snSelect).getResultCode(), shadowOf(snSelect).getResultIntent());
        Launch.idle(1);

        // The chosen serial is stored on the sale line itself.
        assertEquals("SN-0002", RamState.sessionData.saleData.productList.get(0).getProductSn());
    }
}
