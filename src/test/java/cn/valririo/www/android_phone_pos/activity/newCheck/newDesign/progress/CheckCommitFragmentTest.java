package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.newCheck.main.WkMainActivityTest;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The commit page of a category check: the zero commit also sets what was not counted in its categories to 0. */
@RunWith(RobolectricTestRunner.class)
public class CheckCommitFragmentTest {

    @Test
    public void zeroCommitSetsTheUncountedProductsOfTheCategoriesToZero() throws Exception {
        Activity progress = WkMainActivityTest.commitPageOfDrinksCheck();
        progress.findViewById(R.id.zero_commit_btn).performClick();
        Activity ask = Launch.follow(progress, 1);
        ask.findViewById(R.id.ok_btn).performClick();
        WkMainActivityTest.back(progress, ask);
        // asked a second time, with the number of products it sets to zero
        Activity again = Launch.follow(progress, 1);
        again.findViewById(R.id.ok_btn).performClick();
        WkMainActivityTest.back(progress, again);
        Launch.idle(3);
        assertTrue(progress.isFinishing());

        JSONArray stocks = new JSONObject(SignedInShop.stub("valririo-api2/auth/pad/products/get/stock/",
                "{\"account\":\"demo\",\"limitStartId\":0,\"limitSize\":3}")).getJSONArray("data");
        assertEquals(0, stocks.getJSONObject(0).getInt("stock"));  // 农夫山泉, a drink not counted
        assertEquals(15, stocks.getJSONObject(1).getInt("stock")); // 可口可乐, counted
        assertEquals(60, stocks.getJSONObject(2).getInt("stock")); // 旺旺雪饼, a snack: not in the check
    }
}
