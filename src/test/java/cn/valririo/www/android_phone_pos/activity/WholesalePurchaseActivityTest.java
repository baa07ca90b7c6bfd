package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.WholesaleCartRecordDao;

import static cn.valririo.www.android_phone_pos.activity.NewWholesaleMainActivityTest.grant;
import static cn.valririo.www.android_phone_pos.activity.NewWholesaleMainActivityTest.layout;
import static cn.valririo.www.android_phone_pos.activity.NewWholesaleMainActivityTest.openMain;
import static cn.valririo.www.android_phone_pos.activity.NewWholesaleMainActivityTest.pick;
import static cn.valririo.www.android_phone_pos.activity.NewWholesaleMainActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A purchase order from the main screen's drawer: a supplier's order button, products at purchase
 * prices, the purchase cart, then "in stock" at checkout; the stub server stores the order, and the
 * till's stock goes up as the server's. The receipts' purchase tab opens a pending purchase with its
 * lines, and voids it.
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
        checkout.findViewById(R.id.printCb).performClick(); // 打印: the answer gives the order and the supplier's debt to print
        checkout.findViewById(R.id.inStockBtn).performClick();
        for (int i = 0; i < 10 && !checkout.isFinishing(); i++) {
            Launch.idle(1);
        }
        assertTrue("checkout not done: " + ShadowToast.getTextOfLatestToast(), checkout.isFinishing());
        // the purchase leaves an empty cart, so the supplier list's back key is not refused (进货单中还有商品)
        assertTrue(RamState.sessionData.saleData.products.toString(), RamState.sessionData.saleData.products.isEmpty());
        suppliers.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("back refused: " + ShadowToast.getTextOfLatestToast(), suppliers.isFinishing());
        String purchases = SignedInShop.stub("zdwlapi/ProductPurchaseZdwlApi/queryProductPurchase", "{\"queryType\":1}");
        assertTrue(purchases, purchases.contains("\"supplierName\":\"广州顺达饮品有限公司\"")
                && purchases.contains("\"totalAmount\":6")
                && purchases.contains("\"productUid\":200001,\"productUnitUid\":301,\"purchasePrice\":1.2,\"quantity\":5"));
        String stock = SignedInShop.stub("auth/pad/products/get/stock/", "{}");
        assertTrue(stock, stock.contains("\"productUid\":200001,\"stock\":"
                + ProductDao.getInstance().getStock(200001).stripTrailingZeros().toPlainString() + "}"));
        // the supplier counts the order with its amount
        String supplier = SignedInShop.stub("zdwlapi/SupplierZdwlApi/querySupplier", "{\"supplierName\":\"广州顺达\"}");
        assertTrue(supplier, supplier.contains("\"totalAmount\":6.00,") && supplier.contains("\"orderQuantity\":1,"));

        // 单据 → 进货 → 待入库: the stand-in's pending purchase opens with its lines, and 作废 voids it
        main.findViewById(R.id.nav_receipts).performClick();
        Launch.idle(2);
        main.findViewById(R.id.purchaseBtn).performClick();
        Launch.idle(1);
        android.view.View tabs = (android.view.View) main.findViewById(R.id.beStockBtn).getParent(); // the purchase tab's
        tabs.findViewById(R.id.beStockBtn).performClick();
        Launch.idle(2);
        layout(main);
        android.view.View row = Launch.withText(main.getWindow().getDecorView(), "单号：CG202601120001");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();
        Activity detail = Launch.launch(started(main));
        layout(detail);
        assertTrue(Launch.texts(detail).toString(), Launch.texts(detail).contains("蓝月亮洗衣液2kg  x2瓶    " + AppConstants.currencySymbol + "28"));
        detail.findViewById(R.id.invalid_btn).performClick();
        Launch.idle(2);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        tabs.findViewById(R.id.invalidBtn).performClick();
        Launch.idle(2);
        layout(main);
        assertTrue(Launch.texts(main).toString(), Launch.texts(main).contains("单号：CG202601120001"));
        String pending = SignedInShop.stub("zdwlapi/ProductPurchaseZdwlApi/queryProductPurchase", "{\"queryType\":0}");
        assertFalse(pending, pending.contains("CG202601120001"));
    }

    @Test
    public void anUnfinishedPurchaseCartStaysAPurchaseWhenContinued() throws Exception {
        Activity main = openMain();
        main.findViewById(R.id.supplier_ll).performClick();
        Activity suppliers = Launch.launch(started(main));
        layout(suppliers);
        RecyclerView rows = suppliers.findViewById(R.id.recyclerView);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.orderBtn).performClick(); // 广州顺达饮品有限公司
        pick(Launch.launch(started(suppliers)), 0, "5"); // 农夫山泉矿泉水550ml x 5, left in the purchase cart
        // the main screen opened again offers the unfinished purchase; 继续 takes it up again
        Activity again = openMain();
        android.app.Dialog offer = Launch.dialogInFront(again);
        assertNotNull("no offer to continue the purchase", offer);
        offer.findViewById(R.id.confirmBtn).performClick();
        Launch.idle(1);
        for (int i = 0; i < 60 && app.checkout.sale.SellingManager.recalculating; i++) {
            Launch.idle(1);
        }
        // the stored cart lines are still the purchase's (mode 1), not a sale's
        assertTrue(WholesaleCartRecordDao.getInstance().query("mode=?", new String[]{"0"}).isEmpty());
        assertFalse(WholesaleCartRecordDao.getInstance().query("mode=?", new String[]{"1"}).isEmpty());
    }
}
