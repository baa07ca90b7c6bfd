/*
 * Holds the discard-mode test and the helpers other sale-screen tests call. mainInMode signs in
 * and launches MainActivity. It drains the requests its start made, opens the left menu and
 * answers it with a menu number. answer hands main the result of a screen it started, and scan
 * types a barcode as key events. The test scans the water and discards 3 with a remark. It then
 * checks that the session is emptied, saleMode is back to 1, and both the local database and the
 * stub's SyncProduct answer hold the old stock less 3.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscardProductListActivityTest {

    /** Hands the screen that main started last the answer it would give. */
    public static void answer(Activity main, int resultCode, Intent data) {
        // This consumes the next pending request of main, so each started screen can be answered
        // only once, and asked is null if nothing is pending.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(asked.intent, resultCode, data);
        Launch.idle(1);
    }

    /** The retail sale screen (as the cashier sign-in opens it), switched by its menu into a mode. */
    public static Activity mainInMode(int menu) throws Exception {
        SignedInShop.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        Activity main = Launch.launch(intent);
        // The empty loop drains every pending request left by the sign-in, so the next request
        // consumed is the menu's.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // drops what the sign-in started
        }
        // The click timer is reset before the first tap on the freshly launched screen.
        app.util.DeviceUtil.resetClickTime();
        main.findViewById(R.id.left_iv).performClick();
        // This drops the menu's entry from the plain list of started screens; its for-result
        // request stays for answer to consume.
        shadowOf(main).getNextStartedActivity();
        // The chosen mode comes back as the menu extra of an OK result; for example, 11 puts main
        // into discard mode.
        answer(main, Activity.RESULT_OK, new Intent().putExtra("menu", menu));
        return main;
    }

    static void scan(Activity main, String barcode) {
        for (char c : barcode.toCharArray()) {
            // Only digits and a newline are meant to be passed: a digit maps to KEYCODE_0 plus its
            // value, so '5' gives KEYCODE_5, and a newline gives ENTER.
            int key = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
            // Each key is sent as a down event followed by an up event.
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        Launch.idle(1);
    }

    @Test
    public void discardPickedOnTheSaleScreenTakesTheQuantityOutOfStock() throws Exception {
        // discard mode (menu 11): the water scanned, 3 entered in its discard popup
        Activity main = mainInMode(11);
        scan(main, "6921168509256\n");
        Activity popup = Launch.follow(main, 1);
        ((TextView) popup.findViewById(R.id.discard_qty_tv)).setText("3");
        app.util.DeviceUtil.resetClickTime();
        popup.findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
        // The popup's own result code and intent go to main unchanged, so main takes the 3 from
        // what the popup returned.
        answer(main, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        Product water = RamState.sessionData.funProducts.get(0);
        // The expected stock is worked out before the commit from the product in the session; for
        // a stock of 240, discarding 3 leaves 237.
        BigDecimal left = water.getSdkProduct().getStock().subtract(new BigDecimal(3));
        main.findViewById(R.id.discard_list_btn).performClick();
        Activity list = Launch.follow(main, 1);
        // the row reads the quantity in the water's base unit
        assertTrue(Launch.texts(list).toString(), Launch.texts(list).contains("3瓶"));
        list.findViewById(R.id.discard_list_btn).performClick();
        Launch.idle(1);
        Activity remark = Launch.follow(list, 1);
        ((TextView) remark.findViewById(R.id.remark_et)).setText("破损");
        remark.findViewById(R.id.commit_tv).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(list).getNextStartedActivityForResult();
        // The remark screen's answer goes back to the list, not to main, because the list started
        // it.
        shadowOf(list).receiveResult(sent.intent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        Launch.idle(3);
        // The list answers main with its result code and no data.
        answer(main, shadowOf(list).getResultCode(), null);
        assertTrue(RamState.sessionData.funProducts.isEmpty());
        assertEquals(1, RamState.sessionData.saleMode);
        // The stock is checked both in the local ProductDao and in the stub's answer below, so the
        // discard must reach both.
        assertEquals(0, left.compareTo(ProductDao.getInstance().findByUid(water.getSdkProduct().getUid()).getStock()));
        String stock = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SyncProduct\"}");
        assertTrue(stock.contains("\"stock\":" + left.stripTrailingZeros().toPlainString()));
    }
}
