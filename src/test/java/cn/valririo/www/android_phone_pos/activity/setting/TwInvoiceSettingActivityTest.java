/*
 * Checks the invoice settings' save. With every id filled, the ids are stored trimmed, the allow
 * flag is stored and the screen finishes. With one id left empty, nothing is stored, the field is
 * marked and the screen stays. Both tests go through invoiceSettings, which signs in, ticks allow,
 * fills the fields in order and presses save.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cart.SettingsStore;
import app.einvoice.InvoiceConfig;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The Taiwan e-invoice settings (nothing in the tree opens them: started from the manifest's entry). */
@RunWith(RobolectricTestRunner.class)
public class TwInvoiceSettingActivityTest {

    /**
     * Fills the fields in the order of ids, so fewer values leave the last fields empty: five
     * values leave pidEt, the sixth, untouched. More than six values run past the end of ids and
     * throw.
     */
    private static Activity invoiceSettings(String... fields) throws Exception {
        SignedInShop.signIn();
        Activity screen = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), TwInvoiceSettingActivity.class));
        ((CheckBox) screen.findViewById(R.id.allowInvoiceCb)).setChecked(true);
        int[] ids = {R.id.ridEt, R.id.pnameEt, R.id.businessIdEt, R.id.branchNoEt, R.id.posNoEt, R.id.pidEt};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) screen.findViewById(ids[i])).setText(fields[i]);
        }
        screen.findViewById(R.id.saveLl).performClick();
        return screen;
    }

    @Test
    public void invoiceIdsAreStoredTrimmed() throws Exception {
        // The spaces around the first value check that the rid is trimmed before it is stored.
        Activity screen = invoiceSettings(" R01 ", "P01", "12345678", "B01", "POS1", "PID1");
        assertTrue(screen.isFinishing());
        assertTrue(SettingsStore.isInvoiceAllowed());
        assertEquals("R01", InvoiceConfig.getInvoiceRid());
        assertEquals("PID1", InvoiceConfig.getInvoicePid());
    }

    /** An empty field is marked, and neither the ids nor the allow flag are stored; the screen stays. */
    @Test
    public void emptyFieldKeepsTheIdsUnstored() throws Exception {
        Activity screen = invoiceSettings("R01", "P01", "12345678", "B01", "POS1");
        // The marked field is pidEt, the one the five values leave out.
        assertNotNull(((TextView) screen.findViewById(R.id.pidEt)).getError());
        assertFalse(screen.isFinishing());
        assertFalse(SettingsStore.isInvoiceAllowed());
        assertTrue(InvoiceConfig.getInvoiceRid() == null || InvoiceConfig.getInvoiceRid().isEmpty());
    }
}
