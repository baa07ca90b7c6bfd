/*
 * Drives the production flow from the sale screen's production mode (menu 10) end to end. A
 * product is picked in the picker and the order is confirmed. The test then checks that the
 * in-memory production list is emptied and that the stub's SyncProduct answer shows the stock
 * raised by one. The private returnFrom pairs each screen started for a result with the result
 * that screen set, so the producing screen gets each answer in turn.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.product.DiscardProductListActivityTest;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProduceMainActivityTest {

    /** Hands the screen that activity started last the answer of the screen that was started. */
    private static void returnFrom(Activity activity, Activity started) {
        // getNextStartedActivityForResult consumes the pending request, so each started screen can
        // be answered only once; with none pending, asked is null and the next line fails.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(asked.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        Launch.idle(1);
    }

    @Test
    public void producedProductComesIntoStock() throws Exception {
        // production (menu 10); the semi-finished product that stubs/server's config names
        Activity main = DiscardProductListActivityTest.mainInMode(10);
        Activity produce = Launch.follow(main, 1);
        // The expected stock is read before producing: the product's current stock plus the one
        // unit that a single pick and confirm should produce.
        BigDecimal after = ProductDao.getInstance().findByUid(200004L).getStock().add(BigDecimal.ONE);
        produce.findViewById(R.id.add_product_tv).performClick();
        Activity picker = Launch.follow(produce, 1);
        ListView products = picker.findViewById(R.id.product_ls);
        products.performItemClick(products.getAdapter().getView(0, null, products), 0, 0);
        picker.findViewById(R.id.ok_btn).performClick();
        // Pausing before the result and resuming after it gives the producing screen the same
        // lifecycle order it sees when the picker closes over it.
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(produce);
        returnFrom(produce, picker);
        android.callActivityOnResume(produce);
        produce.findViewById(R.id.produce_action_tv).performClick();
        Activity confirm = Launch.follow(produce, 1);
        confirm.findViewById(R.id.ok_btn).performClick();
        returnFrom(produce, confirm);
        Launch.idle(3);
        assertTrue(RamState.getProduceProducts().isEmpty());
        String stock = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SyncProduct\"}");
        // stripTrailingZeros and toPlainString make the number match its JSON form; for example, a
        // stock of 5.00 plus one is 6.00, which is searched for as "stock":6.
        assertTrue(stock.contains("\"stock\":" + after.stripTrailingZeros().toPlainString()));
    }
}
