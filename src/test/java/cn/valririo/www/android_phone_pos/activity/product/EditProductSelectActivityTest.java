package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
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
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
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
        JSONArray products = new JSONObject(SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities",
                "{\"entity\":\"SyncProduct\"}")).getJSONObject("data").getJSONArray("result");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getLong("uid") == 200002L) {
                assertEquals(3.0, products.getJSONObject(i).getDouble("sellPrice"), 0);
            }
        }
    }
}
