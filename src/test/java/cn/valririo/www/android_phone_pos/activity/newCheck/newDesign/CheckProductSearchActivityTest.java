/*
 * Opens the product search from the checking screen's top-right menu in two ways. One test types a
 * barcode, counts the single match with the key 8, and checks the count saved locally in
 * ProductCheckDao under the plan uid. The other switches to the system keyboard, types a short
 * name and uses Done, expecting one listed product. Each test uses its own plan uid, and the saved
 * count is looked up by that uid.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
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
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The checking screen's menu opens the product search; the product found is counted for the plan. */
@RunWith(RobolectricTestRunner.class)
public class CheckProductSearchActivityTest {

    @Test
    public void aSearchedProductIsCounted() throws Exception {
        SignedInShop.signIn();
        Activity checking = CheckingModeActivityTest.checkingWholeShop(7002L);

        checking.findViewById(R.id.right_iv).performClick();
        // The menu is a popup, not a screen, so it is taken as the latest popup window that
        // Robolectric recorded for the application.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.search_tv).performClick();
        Activity search = Launch.follow(checking, 1);
        ((TextView) search.findViewById(R.id.keyword_et)).setText("6928804011142");
        // Setting the text starts the search; three idle steps let it find the product and open
        // the count screen.
        Launch.idle(3);
        // the one product found opens its count
        Activity count = Launch.follow(search, 1);
        count.findViewById(R.id.num_8).performClick();
        count.findViewById(R.id.ok_btn).performClick();
        // The count screen's result is delivered to the search screen by hand, because Robolectric
        // does not pass results on.
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent,
                shadowOf(count).getResultCode(), shadowOf(count).getResultIntent());
        // The selection arguments are strings, so the plan uid 7002 is passed as "7002".
        List<SdkProductCK> counted = ProductCheckDao.getInstance().query("planUid=? AND barcode=?", new String[]{"7002", "6928804011142"});
        for (int i = 0; i < 20 && counted.isEmpty(); i++) { // a worker thread saves the count
            Launch.idle(1);
            counted = ProductCheckDao.getInstance().query("planUid=? AND barcode=?", new String[]{"7002", "6928804011142"});
        }
        assertEquals(1, counted.size());
        // compareTo is used instead of equals because BigDecimal.equals also compares scale, so 8
        // and 8.00 would not be equal; compareTo returns 0 for both.
        assertEquals(0, new BigDecimal(8).compareTo(counted.get(0).getUpdateStock()));
    }

    @Test
    public void doneOnTheSystemKeyboardSearchesAShortKeyword() throws Exception {
        SignedInShop.signIn();
        Activity checking = CheckingModeActivityTest.checkingWholeShop(7003L);

        checking.findViewById(R.id.right_iv).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.search_tv).performClick();
        Activity search = Launch.follow(checking, 1);
        // the number keyboard's key switches to the system keyboard, whose Done sends no key event
        search.findViewById(R.id.keyword_et).performClick();
        search.findViewById(R.id.num_00).performClick();
        TextView keyword = search.findViewById(R.id.keyword_et);
        keyword.setText("可口");
        Launch.idle(1);
        // The editor action is sent straight to the field, because the system keyboard's Done
        // sends no key event that a key listener could catch.
        keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Launch.idle(1);
        // the keyword is searched: the one product found is listed
        ListView found = search.findViewById(R.id.lv);
        // A non-null adapter shows the search ran; the count of 1 is the one product matching the
        // short keyword.
        assertNotNull(found.getAdapter());
        assertEquals(1, found.getAdapter().getCount());
    }
}
