/*
 * Robolectric tests of manual barcode entry on the flow scan search screen. manualEntry signs in,
 * opens the scan screen from a bare host activity through ActivityNavigator, and taps manual
 * input, which starts the entry pop-up that each test follows. ok clears DeviceUtil's stored click
 * time before pressing OK, because one test presses OK twice in quick succession. The tests cover
 * a known barcode added to the session flow list with a typed quantity, an empty entry refused
 * with a toast, and an unknown barcode that leads to product creation.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlowScanSearchActivityTest {

    private static Activity manualEntry() throws Exception {
        SignedInShop.signIn();
        // A plain Activity serves as host; it only has to record the start that openFlowScanSearch
        // makes.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openFlowScanSearch(host, 0);
        Activity scan = Launch.follow(host, 1);
        scan.findViewById(R.id.input_manual_iv).performClick();
        return scan;
    }

    private static void ok(Activity pop) {
        app.util.DeviceUtil.resetClickTime();
        pop.findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
    }

    @Test
    public void aBarcodeEnteredByHandComesIntoTheFlowInList() throws Exception {
        Activity scan = manualEntry();
        Activity pop = Launch.follow(scan, 1);
        ((TextView) pop.findViewById(R.id.input_et)).setText("6920658211029");
        // The first OK looks the barcode up and fills in the product name; the second, after a
        // quantity is typed, closes the pop-up with its result.
        ok(pop);
        assertEquals("旺旺雪饼84g", ((TextView) pop.findViewById(R.id.product_name_tv)).getText().toString());
        ((TextView) pop.findViewById(R.id.current_flow_qty_tv)).setText("5");
        ok(pop);
        // The pop-up's result is passed back to the scan screen by hand, and that is where the
        // product enters RamState.sessionData.funProducts.
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent,
                shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
        Launch.idle(1);
        assertEquals(200003L, RamState.sessionData.funProducts.get(0).getSdkProduct().getUid());
        // compareTo is used rather than equals, so 5 and 5.00 count as the same quantity.
        assertEquals(0, new BigDecimal(5).compareTo(RamState.sessionData.funProducts.get(0).getQty()));
        assertEquals(true, Launch.texts(scan).contains("旺旺雪饼84g"));
    }

    @Test
    public void nothingEnteredIsRefused() throws Exception {
        Activity pop = Launch.follow(manualEntry(), 1);
        ok(pop);
        // The toast carries its own layout, so the message is read from its msg view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.msg);
        assertEquals(pop.getString(R.string.input_first), toast.getText().toString());
    }

    @Test
    public void okOnAnUnknownBarcodeOpensProductCreation() throws Exception {
        // the signed-in cashier holds the product authority; the barcode is in no product
        Activity pop = Launch.follow(manualEntry(), 1);
        ((TextView) pop.findViewById(R.id.input_et)).setText("6900000000017");
        ok(pop);
        // The dialog shown for the unknown barcode is accepted to go on to product creation.
        Launch.dialogInFront(pop).findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
        Activity add = Launch.follow(pop, 1);
        // Either add screen class is accepted here.
        assertEquals(true, add instanceof ProductAddNewActivity || add instanceof ProductAddActivity);
        // the screen guesses the product a second after the barcode is set; emptying the field
        // cancels that timer, so its guess does not run into the next case on a destroyed screen
        ((TextView) add.findViewById(R.id.barcode_et)).setText("");
    }
}
