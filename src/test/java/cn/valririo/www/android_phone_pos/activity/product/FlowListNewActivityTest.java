/*
 * Robolectric tests of the stock-in list for a chosen supplier. listOfSupplier starts the main
 * screen in menu 20, stores a supplier, and picks it through the supplier settings and picker
 * screens. It replays the picker's result with returnFrom and then follows on to the list. One
 * test scans the snack twice, confirms the list, and checks that the product sync response shows
 * its stock raised by two. The other clears the supplier through the title button and checks that
 * the supplier label is hidden.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import app.data.dao.SupplierDao;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.vo.SdkSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlowListNewActivityTest {

    /** The stock-in list (retail menu 20) with one supplier for every line, 华丰食品, that the test stored. */
    private static Activity listOfSupplier() throws Exception {
        Activity main = DiscardProductListActivityTest.mainInMode(20);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main); // the list is in front now
        // The supplier is stored before the settings screen is followed, so it exists when that
        // screen lists suppliers; 9301 is only this test's own key.
        SdkSupplier supplier = new SdkSupplier(9301L);
        supplier.setName("华丰食品");
        SupplierDao.getInstance().insert(supplier);
        Activity setting = Launch.follow(main, 1);
        ((ListView) setting.findViewById(R.id.supplier_ls)).performItemClick(null, 1, 1);
        // Row 1 of the settings list leads on to the supplier picker, and row 0 of the picker is
        // clicked to choose a supplier.
        Activity select = Launch.follow(setting, 1);
        ((ListView) select.findViewById(R.id.supplier_ls)).performItemClick(null, 0, 0);
        // The picker has only set its result, so returnFrom delivers it to the settings screen
        // before the list is opened from there.
        returnFrom(setting, select);
        return Launch.follow(setting, 1);
    }

    private static void returnFrom(Activity activity, Activity started) {
        // This replays the finished screen's result code and data against the intent the starter
        // last launched for a result, and Robolectric consumes that entry. If nothing was started
        // for a result, the lookup is null and the call throws.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    @Test
    public void scannedProductsComeIntoStockFromTheChosenSupplier() throws Exception {
        // the snack scanned twice
        Activity list = listOfSupplier();
        // The expected stock is read before any scan: the current stock plus the two scans, so 10
        // would be expected to end as 12.
        BigDecimal after = ProductDao.getInstance().findByUid(200003L).getStock().add(new BigDecimal(2));
        assertTrue(Launch.texts(list).toString().contains("华丰食品"));
        DiscardProductListActivityTest.scan(list, "6920658211029\n");
        Launch.idle(3); // past the screen's 500 ms (wall clock) scan cooldown
        DiscardProductListActivityTest.scan(list, "6920658211029\n");
        RecyclerView rows = list.findViewById(R.id.product_ls);
        // Two scans of the same barcode add up on one row instead of making a second row.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(Launch.texts(list).toString(), Launch.texts(list).toString().contains("旺旺雪饼84g"));
        list.findViewById(R.id.discard_list_btn).performClick();
        Activity confirm = Launch.follow(list, 1);
        confirm.findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
        // The confirm screen's OK opens a dialog, and its positive button submits the stock-in.
        Launch.dialogInFront(confirm).findViewById(R.id.btn_pos).performClick();
        Launch.idle(3);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        String products = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SyncProduct\"}");
        // stripTrailingZeros and toPlainString turn a value such as 12.00 into 12, the form the
        // assertion looks for in the JSON.
        assertTrue(products.contains("\"stock\":" + after.stripTrailingZeros().toPlainString()));
    }

    @Test
    public void noSupplierChosenOnTheTitleTakesTheSupplierOff() throws Exception {
        Activity list = listOfSupplier();
        // The title's right icon opens the supplier settings again, and row 0 there is taken as
        // the no-supplier choice.
        list.findViewById(R.id.rightIv).performClick();
        Activity setting = Launch.follow(list, 1);
        ((ListView) setting.findViewById(R.id.supplier_ls)).performItemClick(null, 0, 0);
        // The settings screen's result is handed back to the list, which hides its supplier label
        // when no supplier came back.
        returnFrom(list, setting);
        assertEquals(View.GONE, list.findViewById(R.id.supplier_tv).getVisibility());
    }
}
