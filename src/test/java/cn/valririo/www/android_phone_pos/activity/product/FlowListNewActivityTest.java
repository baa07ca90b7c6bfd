package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.ProductDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlowListNewActivityTest {

    @Test
    public void scannedProductsAreListedAndComeIntoStock() throws Exception {
        SignedInShop.signIn();
        BigDecimal after = ProductDao.getInstance().findByUid(200003L).getStock().add(new BigDecimal(2));
        // stock-in without a supplier (type 0); the snack scanned twice
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openFlowListNew(host, 0, null);
        Activity list = Launch.follow(host, 1);
        DiscardProductListActivityTest.scan(list, "6920658211029\n");
        Launch.idle(3); // past the screen's 500 ms (wall clock) scan cooldown
        DiscardProductListActivityTest.scan(list, "6920658211029\n");
        RecyclerView rows = list.findViewById(R.id.product_ls);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(Launch.texts(list).toString(), Launch.texts(list).toString().contains("旺旺雪饼84g"));
        list.findViewById(R.id.discard_list_btn).performClick();
        Activity confirm = Launch.follow(list, 1);
        confirm.findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
        Launch.dialogInFront(confirm).findViewById(R.id.btn_pos).performClick();
        Launch.idle(3);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        String products = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SyncProduct\"}");
        assertTrue(products.contains("\"stock\":" + after.stripTrailingZeros().toPlainString()));
    }
}
