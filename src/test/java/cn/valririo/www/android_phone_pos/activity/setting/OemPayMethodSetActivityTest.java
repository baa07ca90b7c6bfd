/*
 * Checks that a tap on the OEM pay method screen changes the tapped method's stored enable value.
 * One row goes straight into the custompaymethod table, the screen is opened on it, and the table
 * is read back after the tap.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.DatabaseProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The OEM pay methods' switches (nothing in the tree opens the screen: started from the manifest's entry). */
@RunWith(RobolectricTestRunner.class)
public class OemPayMethodSetActivityTest {

    @Test
    public void tappedMethodIsSwitchedOff() throws Exception {
        SignedInShop.signIn();
        // INSERT OR REPLACE replaces a row whose key clashes instead of failing, and the list
        // below must show exactly this one method, inserted with enable 1.
        DatabaseProvider.getDatabase().execSQL("INSERT OR REPLACE INTO custompaymethod(userId, uid, code, name, enable, isOem) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{1001, 2001, 2001, "OEM支付", 1, 1});
        Activity screen = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), OemPayMethodSetActivity.class));
        ListView list = screen.findViewById(R.id.pay_method_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Cursor c = DatabaseProvider.getDatabase().rawQuery("SELECT enable FROM custompaymethod WHERE code=?", new String[]{"2001"});
        assertTrue(c.moveToFirst());
        // The tap is expected to turn the inserted enable value 1 into 5.
        assertEquals(5, c.getInt(0));
        c.close();
    }
}
