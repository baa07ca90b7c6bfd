/*
 * Tests the category edit list opened through ActivityNavigator.openEditProductSelect. A row opens
 * SingleProductEditActivity with its product. A save after a cash sale keeps the stock the sale
 * left. Emptied sell and buy prices are refused with a field error, and the stub keeps the old
 * prices. A barcode-scale row in productcommonattribute shows its box ticked. editList finds the
 * top-level category option by uid and opens its list from a bare host activity, and tapRow clicks
 * each visible row that holds a name.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.util.ActivityNavigator;
import app.data.dao.CategoryTable;
import app.data.dao.DatabaseHelper;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivityTest;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.DatabaseProvider;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCategoryOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditProductSelectActivityTest {

    /** The edit list of a category (ActivityNavigator.openEditProductSelect; nothing in the app opens it). */
    static Activity editList(long categoryUid) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Only top-level options are searched, so a sub-category's uid opens nothing for the host.
        for (SdkCategoryOption option : CategoryTable.getInstance().getTopLevelOptions()) {
            if (option.getSdkCategory().getUid() == categoryUid) {
                ActivityNavigator.openEditProductSelect(host, option);
            }
        }
        return Launch.follow(host, 1);
    }

    /** Taps the row that shows the product's name. */
    static void tapRow(Activity activity, String name) {
        RecyclerView rows = activity.findViewById(R.id.productRv);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only rows already laid out are checked, since getChildCount counts attached children
            // and not adapter items, so a product further down is not tapped.
            if (Launch.withText(rows.getChildAt(i), name) != null) {
                rows.getChildAt(i).performClick();
            }
        }
        Launch.idle(1);
    }

    @Test
    public void aProductOfTheCategoryOpensInItsEdit() throws Exception {
        SignedInShop.signIn();
        Activity list = editList(101L);
        assertTrue(Launch.texts(list).contains("可口可乐330ml"));
        tapRow(list, "可口可乐330ml");
        Activity edit = Launch.follow(list, 1);
        assertEquals(SingleProductEditActivity.class, edit.getClass());
        assertEquals(200002L, ((Product) edit.getIntent().getSerializableExtra("product")).getSdkProduct().getUid());
    }

    /** A cash sale of the water (240 in stock), sent to the server, then its 商品修改 saved: the till keeps 239, as the server. */
    @Test
    public void anEditAfterARetailSaleKeepsTheStockTheSaleLeft() throws Exception {
        SignedInShop.signIn();
        // paidInCash sells one water in cash. The loop then idles at most 30 rounds until no
        // ticket is left unsent, so the sale has reached the server before the edit is saved.
        CheckoutNewActivityTest.paidInCash(CheckoutNewActivityTest.openCheckoutWithWater());
        for (int i = 0; i < 30 && DatabaseHelper.countUnsentTickets() > 0; i++) {
            Launch.idle(1);
        }
        Activity list = editList(101L);
        tapRow(list, "农夫山泉矿泉水550ml");
        Activity edit = Launch.follow(list, 1);
        ((TextView) edit.findViewById(R.id.sellPriceEt)).setText("2.5");
        edit.findViewById(R.id.right_tv).performClick();
        Launch.idle(3);
        // 239 is 240 less the one sold; stripTrailingZeros turns a stored 239.000 into 239.
        assertEquals("239", ProductDao.getInstance().getStock(200001L).stripTrailingZeros().toPlainString());
        String server = SignedInShop.stub("auth/pad/products/get/stock/", "{}");
        // The match includes the closing brace, so stock 239 must be the last field of that
        // product's object.
        assertTrue(server, server.contains("\"productUid\":200001,\"stock\":239}"));
    }

    /**
     * 1001 holds the buy-price right (1376879633495704861), for which the edit checks 售价: emptied,
     * it is refused on the field and the shop keeps the product's price.
     */
    @Test
    public void anEmptiedSellPriceIsRefused() throws Exception {
        SignedInShop.signIn();
        Activity list = editList(101L);
        tapRow(list, "可口可乐330ml");
        Activity edit = Launch.follow(list, 1);
        ((TextView) edit.findViewById(R.id.sellPriceEt)).setText("");
        edit.findViewById(R.id.right_tv).performClick();
        Launch.idle(3);
        assertNotNull(((TextView) edit.findViewById(R.id.sellPriceEt)).getError());
        // The stub's answer is read after the refused save; uid 200002 must still sell at 3.0, the
        // price it had before.
        JSONArray products = new JSONObject(SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities",
                "{\"entity\":\"SyncProduct\"}")).getJSONObject("data").getJSONArray("result");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getLong("uid") == 200002L) {
                assertEquals(3.0, products.getJSONObject(i).getDouble("sellPrice"), 0);
            }
        }
    }

    /** 1001 holds the buy-price right: an emptied 进价 is refused on the field and the shop keeps the product's buy price. */
    @Test
    public void anEmptiedBuyPriceIsRefused() throws Exception {
        SignedInShop.signIn();
        Activity list = editList(101L);
        tapRow(list, "可口可乐330ml");
        Activity edit = Launch.follow(list, 1);
        ((TextView) edit.findViewById(R.id.buyPriceEt)).setText("");
        edit.findViewById(R.id.right_tv).performClick();
        Launch.idle(3);
        assertNotNull(((TextView) edit.findViewById(R.id.buyPriceEt)).getError());
        // The same check for the buy price: the stub's answer must still hold the cola's buy price
        // after the refused save.
        JSONArray products = new JSONObject(SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities",
                "{\"entity\":\"SyncProduct\"}")).getJSONObject("data").getJSONArray("result");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getLong("uid") == 200002L) {
                // 1.8 is the buy price the cola had before the field was emptied; a delta of 0
                // requires it back exactly.
                assertEquals(1.8, products.getJSONObject(i).getDouble("buyPrice"), 0);
            }
        }
    }

    /** A product stored as a barcode-scale product opens in its edit with 条码秤 ticked. */
    @Test
    public void aBarcodeScaleProductOpensWithTheBoxTicked() throws Exception {
        SignedInShop.signIn();
        // The row is written before editList, so the edit opened afterwards can read it; it sets
        // isBarcodeScale to 1 for product 200002 with userId 1.
        DatabaseProvider.getDatabase().execSQL("INSERT INTO productcommonattribute(userId, productUid, isBarcodeScale) VALUES (?, ?, ?)",
                new Object[]{1, 200002, 1});
        Activity list = editList(101L);
        tapRow(list, "可口可乐330ml");
        Activity edit = Launch.follow(list, 1);
        Launch.idle(1);
        // The box must be ticked from the stored row alone, since the test never taps it.
        assertTrue(((CheckBox) edit.findViewById(R.id.barcode_scale_cb)).isChecked());
    }
}
