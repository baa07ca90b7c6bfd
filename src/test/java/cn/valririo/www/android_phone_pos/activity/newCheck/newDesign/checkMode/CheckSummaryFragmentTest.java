/*
 * Installs a scanner named PDA in RamState so that the checking screen opens on its list of
 * counted products. It then counts one product with 3 and expects a single row that shows the
 * product's name.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.scanner.ScanReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** On a device with a hardware scanner the checking screen opens on the list of what was counted. */
@RunWith(RobolectricTestRunner.class)
public class CheckSummaryFragmentTest {

    @Test
    public void aCountedProductIsListed() throws Exception {
        SignedInShop.signIn();
        // a handheld with a trigger-key barcode reader
        RamState.scanner = new ScanReader() {
            @Override
            public String getName() {
                return "PDA";
            }
        };
        // The scanner has to be set before the checking screen opens, because the screen picks its
        // first page as it opens.
        Activity checking = CheckingModeActivityTest.checkingWholeShop(7003L);
        CheckingModeActivityTest.scanAndCount(checking, "6921168509256", "3");

        ListView checked = checking.findViewById(R.id.checked_ls);
        assertEquals(1, checked.getAdapter().getCount());
        // The row view is built from the adapter directly, so the check does not depend on the
        // list having been laid out.
        assertNotNull(Launch.withText(checked.getAdapter().getView(0, null, checked), "农夫山泉矿泉水550ml"));
    }
}
