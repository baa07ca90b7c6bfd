package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscardProductListActivityTest {

    @Test
    public void submittedDiscardTakesTheQuantityOutOfStock() throws Exception {
        SignedInShop.signIn();
        // MainActivity's discard mode: three bottles of the synced water picked
        RamState.sessionData.saleMode = 7;
        SdkProduct water = ProductDao.getInstance().findByUid(200001L);
        BigDecimal left = water.getStock().subtract(new BigDecimal(3));
        RamState.sessionData.saleData.products.add(new Product(water, new BigDecimal(3)));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openDiscardProductList(host);
        Activity list = Launch.follow(host, 1);
        list.findViewById(R.id.discard_list_btn).performClick();
        Launch.idle(1);
        Activity remark = Launch.follow(list, 1);
        ((TextView) remark.findViewById(R.id.remark_et)).setText("破损");
        remark.findViewById(R.id.commit_tv).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(list).getNextStartedActivityForResult();
        shadowOf(list).receiveResult(sent.intent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        Launch.idle(3);
        assertEquals(0, left.compareTo(ProductDao.getInstance().findByUid(200001L).getStock()));
        String products = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SyncProduct\"}");
        assertTrue(products.contains("\"stock\":" + left.stripTrailingZeros().toPlainString()));
    }
}
