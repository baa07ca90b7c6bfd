/*
 * Checks that the history list shows recent tickets but leaves out reversed ones. After the shop
 * sign-in, ticket() writes rows straight into the ticket table, bypassing checkout. The list
 * screen is then launched, given focus, and its visible texts are searched for each serial number.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.util.DateUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.database.DatabaseProvider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryOrderListActivityTest {

    /** The tickets the checkout saved in the last days are listed; a reversed one is not. */
    @Test
    public void savedTicketsAreListed() throws Exception {
        SignedInShop.signIn();
        // Two otherwise identical rows that differ only in the reversed flag, so the reversed
        // column alone decides which row is listed.
        ticket("202612170001", 0);
        ticket("202612170002", 1);
        Activity history = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), HistoryOrderListActivity.class));
        // Focus is given by hand, as a real window would receive it. The idle round then lets
        // whatever that focus posts run before the texts are read.
        history.onWindowFocusChanged(true);
        Launch.idle(1);
        List<String> texts = Launch.texts(history);
        assertTrue(texts.toString(), texts.contains("202612170001"));
        assertFalse(texts.toString(), texts.contains("202612170002"));
    }

    /**
     * The datetime is the current time, which places the row inside the list's recent range. The
     * other columns are set only so the row looks like a finished, unsent sale.
     */
    private static void ticket(String sn, int reversed) {
        ContentValues row = new ContentValues();
        row.put("sn", sn);
        row.put("datetime", DateUtil.getCurrentDateTime());
        row.put("totalAmount", "12.5");
        row.put("reversed", reversed);
        row.put("refund", 0);
        row.put("sentState", 0);
        DatabaseProvider.getDatabase().insert("ticket", null, row);
    }
}
