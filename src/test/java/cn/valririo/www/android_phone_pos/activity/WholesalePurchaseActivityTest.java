package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.database.ProductDao;

import static cn.valririo.www.android_phone_pos.activity.NewWholesaleMainActivityTest.grant;
import static cn.valririo.www.android_phone_pos.activity.NewWholesaleMainActivityTest.layout;
import static cn.valririo.www.android_phone_pos.activity.NewWholesaleMainActivityTest.openMain;
import static cn.valririo.www.android_phone_pos.activity.NewWholesaleMainActivityTest.pick;
import static cn.valririo.www.android_phone_pos.activity.NewWholesaleMainActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A purchase order from the main screen's drawer: a supplier's order button, products at purchase
 * prices, the purchase cart, then "in stock" at checkout; the stub server stores the order, and the
 * till's stock goes up as the server's.
 */
@RunWith(RobolectricTestRunner.class)
public class WholesalePurchaseActivityTest {

    @After
    public void leaveWholesale() {
        AppSettings.sensorEnabled = false; // as NewWholesaleMainActivityTest
    }

    @Test
    public void aPurchaseInStockReachesTheServer() throws Exception {
        Activity main = openMain();
        grant("createOrder");
        main.findViewById(R.id.supplier_ll).performClick();
        Activity suppliers = Launch.launch(started(main));
        layout(suppliers);
        RecyclerView rows = suppliers.findViewById(R.id.recyclerView);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.orderBtn).performClick(); // 广州顺达饮品有限公司
        Activity purchase = Launch.launch(started(suppliers));
        pick(purchase, 0, "5"); // 农夫山泉矿泉水550ml x 5 at 1.20
        purchase.findViewById(R.id.settle_btn).performClick();
        Activity cart = Launch.launch(started(purchase));
        assertEquals("6", ((TextView) cart.findViewById(R.id.totalAmountTv)).getText().toString()); // the goods' total
        cart.findViewById(R.id.payBtn).performClick();
        Activity checkout = Launch.launch(started(cart));
        checkout.findViewById(R.id.inStockBtn).performClick();
        for (int i = 0; i < 10 && !checkout.isFinishing(); i++) {
            Launch.idle(1);
        }
        assertTrue("checkout not done: " + ShadowToast.getTextOfLatestToast(), checkout.isFinishing());
        String purchases = SignedInShop.stub("zdwlapi/ProductPurchaseZdwlApi/queryProductPurchase", "{\"queryType\":1}");
        assertTrue(purchases, purchases.contains("\"supplierName\":\"广州顺达饮品有限公司\"")
                && purchases.contains("\"totalAmount\":6")
                && purchases.contains("\"productUid\":200001,\"productUnitUid\":301,\"purchasePrice\":1.2,\"quantity\":5"));
        String stock = SignedInShop.stub("auth/pad/products/get/stock/", "{}");
        assertTrue(stock, stock.contains("\"productUid\":200001,\"stock\":"
                + ProductDao.getInstance().getStock(200001).stripTrailingZeros().toPlainString() + "}"));
    }
}
