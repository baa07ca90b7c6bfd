/*
 * Checks that confirming the advance-pay popup over a flow-in list adds the picked quantity to a
 * product's synced stock.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
public class PopAdvanceCheckActivityTest {

    @Test
    public void aFlowInWithItsPaidAmountComesIntoStock() throws Exception {
        // 24 snow cakes picked for a flow-in; the advance-pay popup (ActivityNavigator.openAdvanceCheck)
        SignedInShop.signIn();
        SdkProduct cakes = ProductDao.getInstance().findByUid(200003L);
        // The expected stock is the current one plus the 24 put on the list below.
        BigDecimal after = cakes.getStock().add(new BigDecimal(24));
        RamState.sessionData.funProducts.add(new Product(cakes, new BigDecimal(24)));
        // A bare activity is the host that openAdvanceCheck starts the popup from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openAdvanceCheck(host);
        Activity pop = Launch.follow(host, 1);
        ((TextView) pop.findViewById(R.id.current_stock_tv)).setText("50");
        app.util.DeviceUtil.resetClickTime();
        pop.findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
        // The ok click brings up a confirmation dialog, and its positive button completes the
        // flow-in.
        Launch.dialogInFront(pop).findViewById(R.id.btn_pos).performClick();
        Launch.idle(3);
        assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());
        String products = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SyncProduct\"}");
        // stripTrailingZeros with toPlainString prints the expected stock without a fractional
        // part or exponent. For example, 96 plus 24 is 120, which is stripped to 1.2E+2 and then
        // printed as 120.
        assertTrue(products.contains("\"stock\":" + after.stripTrailingZeros().toPlainString()));
    }
}
