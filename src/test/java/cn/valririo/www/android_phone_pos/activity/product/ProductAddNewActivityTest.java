/*
 * Tests the new product-add screen that the navigator opens. A plain save reaches the product
 * sync. A barcode already in use turns the save into a prompt, whose OK opens that product's edit
 * screen, and saving there changes the existing product. The create button yields a fresh
 * clock-based barcode on each press. filledIn is the shared setup: it opens the screen from a bare
 * host activity, fills barcode, name and a 3.5 sell price, and picks a category through the picker
 * screen. It returns the add screen unsaved, and ProductAddExtMsgFragmentTest uses it too.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductAddNewActivityTest {

    @Test
    public void saveSendsTheProductToTheShop() throws Exception {
        SignedInShop.signIn();
        Activity add = filledIn("6900000000017", "测试绿茶500ml");
        add.findViewById(R.id.right_tv).performClick();
        Launch.idle(3);
        String products = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SyncProduct\"}");
        assertTrue(products.contains("测试绿茶500ml"));
    }

    @Test
    public void aBarcodeInUseOpensThatProductsEditWhichSavesIt() throws Exception {
        SignedInShop.signIn();
        Activity add = filledIn("6902022135857", "另一个洗衣液");
        add.findViewById(R.id.right_tv).performClick();
        Launch.idle(3);
        // Save with this barcode brings up a dialog instead of adding a product. The dialog's OK
        // starts the edit screen that is followed next.
        Launch.dialogInFront(add).findViewById(R.id.ok_btn).performClick();
        Activity edit = Launch.follow(add, 1);
        assertEquals(SingleProductEditActivity.class, edit.getClass());
        ((TextView) edit.findViewById(R.id.sellPriceEt)).setText("45.5");
        edit.findViewById(R.id.right_tv).performClick();
        Launch.idle(3);
        String products = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SyncProduct\"}");
        // The name typed on the add screen must not appear: the edit screen saves the product that
        // already holds the barcode, not the one filled in on the add screen.
        assertFalse(products.contains("另一个洗衣液"));
        // the washing liquid (the only product at 45.5) has its new price
        assertTrue(products.contains("\"sellPrice\":45.5"));
    }

    @Test
    public void createKeepsMakingNewBarcodesPastAThousand() throws Exception {
        // "create" fills in a barcode made from the clock; pressed over time it gives a new one each
        // millisecond rather than cycling through a fixed few
        SignedInShop.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openProductAdd(host, null);
        Activity add = Launch.follow(host, 1);
        TextView barcode = add.findViewById(R.id.barcode_et);
        Set<String> made = new HashSet<>();
        long end = System.currentTimeMillis() + 60000;
        // Stops once more than 1000 distinct barcodes are seen, or after 60 seconds. The set drops
        // repeats, so a generator cycling through a fixed few values stays small and the assert
        // below fails once time runs out.
        while (made.size() <= 1000 && System.currentTimeMillis() < end) {
            add.findViewById(R.id.create_btn).performClick();
            made.add(barcode.getText().toString());
            // One millisecond of sleep lets the clock move between presses, so each press can give
            // a new value.
            Thread.sleep(1);
        }
        assertTrue(made.size() + " barcodes", made.size() > 1000);
    }

    /** The add screen as MainActivity's "add product" menu opens it, filled in, category 日用品 chosen. */
    static Activity filledIn(String barcode, String name) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openProductAdd(host, null);
        Activity add = Launch.follow(host, 1);
        ((TextView) add.findViewById(R.id.barcode_et)).setText(barcode);
        ((TextView) add.findViewById(R.id.name_et)).setText(name);
        ((TextView) add.findViewById(R.id.sellprice_et)).setText("3.5");
        add.findViewById(R.id.category_ll).performClick();
        Activity pick = Launch.follow(add, 1);
        ListView categories = pick.findViewById(R.id.item_ls);
        categories.performItemClick(categories.getChildAt(2), 2, 0);
        // The picker's answer is fed back by hand, keyed by the intent the add screen started for
        // a result. This way the add screen's result handler sets the category before the caller
        // saves.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
                shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        Launch.idle(1);
        return add;
    }
}
