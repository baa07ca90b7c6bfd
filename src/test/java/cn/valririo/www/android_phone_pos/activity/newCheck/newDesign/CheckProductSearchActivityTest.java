package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode.CheckingModeActivityTest;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.mo.SdkProductCK;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The checking screen's menu opens the product search; the product found is counted for the plan. */
@RunWith(RobolectricTestRunner.class)
public class CheckProductSearchActivityTest {

    @Test
    public void aSearchedProductIsCounted() throws Exception {
        SignedInShop.signIn();
        Activity checking = CheckingModeActivityTest.checkingWholeShop(7002L);

        checking.findViewById(R.id.right_iv).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.search_tv).performClick();
        Activity search = Launch.follow(checking, 1);
        ((TextView) search.findViewById(R.id.keyword_et)).setText("6928804011142");
        Launch.idle(3);
        // the one product found opens its count
        Activity count = Launch.follow(search, 1);
        count.findViewById(R.id.num_8).performClick();
        count.findViewById(R.id.ok_btn).performClick();
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent,
                shadowOf(count).getResultCode(), shadowOf(count).getResultIntent());
        List<SdkProductCK> counted = ProductCheckDao.getInstance().query("planUid=? AND barcode=?", new String[]{"7002", "6928804011142"});
        for (int i = 0; i < 20 && counted.isEmpty(); i++) { // a worker thread saves the count
            Launch.idle(1);
            counted = ProductCheckDao.getInstance().query("planUid=? AND barcode=?", new String[]{"7002", "6928804011142"});
        }
        assertEquals(1, counted.size());
        assertEquals(0, new BigDecimal(8).compareTo(counted.get(0).getUpdateStock()));
    }
}
