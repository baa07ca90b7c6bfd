/*
 * Tests product search as the sale screen opens it. Typing a keyword lists the matching synced
 * product, and the single hit goes straight into the current sale as one line of quantity 1.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.widget.EditText;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProductSearchActivityTest {

    @Test
    public void keywordListsTheSyncedProduct() throws Exception {
        SignedInShop.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // MainActivity's search button: all categories, products for the sale
        ActivityNavigator.openProductSearch(host, -999L, 1000);
        Activity search = Launch.follow(host, 1);
        ((EditText) search.findViewById(R.id.keyword_et)).setText("nfsq");
        // The idle lets the search run on the text change before the listed texts and the sale are
        // read.
        Launch.idle(2);
        assertTrue(Launch.texts(search).contains("农夫山泉矿泉水550ml"));
        // the only hit is taken into the sale at once
        assertEquals(200001L, RamState.sessionData.saleData.products.get(0).getSdkProduct().getUid());
        // one pick adds one unit, once
        assertEquals(1, RamState.sessionData.saleData.products.size());
        // compareTo is used rather than equals because BigDecimal.equals also compares scale, so a
        // quantity of 1.00 would not equal ONE.
        assertEquals(0, BigDecimal.ONE.compareTo(RamState.sessionData.saleData.products.get(0).getQty()));
    }
}
