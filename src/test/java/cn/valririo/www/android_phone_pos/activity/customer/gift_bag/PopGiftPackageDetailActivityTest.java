/*
 * Checks the detail of a gift package. One item of gift type 1 with quantity 200 is written
 * straight into giftPackageItem under package 1302. The shared buyScreenWith helper then stores
 * package 1302 itself and opens the buy screen. Tapping the first row should open a detail titled
 * with the package name, whose item row reads 积分 and x200.
 */
package cn.valririo.www.android_phone_pos.activity.customer.gift_bag;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.dao.DatabaseHelper;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopGiftPackageDetailActivityTest {

    /** Gift packages: a tap on a package shows what it holds (its points item and quantity). */
    @Test
    public void packageTappedShowsItsItems() throws Exception {
        SignedInShop.signIn();
        ContentValues item = new ContentValues();
        item.put("userId", 1001);
        item.put("giftPackageUid", 1302);
        item.put("giftType", 1);
        item.put("quantity", "200");
        // The item is tied to the package only by giftPackageUid 1302, the same uid given to the
        // helper below.
        DatabaseHelper.getDatabase().insert("giftPackageItem", null, item);
        Activity buy = BuyGiftPackageActivityTest.buyScreenWith(1302, "积分礼包", "20");

        ListView packages = buy.findViewById(R.id.ls);
        // performItemClick goes through the list's item listener and opens the detail, unlike the
        // add icon clicked in the purchase test.
        packages.performItemClick(packages.getAdapter().getView(0, null, packages), 0, 0);
        Activity detail = Launch.launch(shadowOf(buy).getNextStartedActivity());

        // Launch.texts gathers the texts the detail shows, and the title is expected as 礼包：
        // followed by the name.
        assertTrue(Launch.texts(detail).toString(), Launch.texts(detail).contains("礼包：积分礼包"));
        ListView items = detail.findViewById(R.id.item_ls);
        View row = items.getAdapter().getView(0, null, items);
        assertEquals("积分", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        // The quantity is stored as the text 200 and expected on screen with an x before it.
        assertEquals("x200", ((TextView) row.findViewById(R.id.qty_tv)).getText().toString());
    }
}
