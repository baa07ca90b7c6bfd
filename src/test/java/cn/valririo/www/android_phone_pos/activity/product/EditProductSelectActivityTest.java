package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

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
}
