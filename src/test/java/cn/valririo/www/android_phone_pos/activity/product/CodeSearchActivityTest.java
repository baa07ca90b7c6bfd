/*
 * Checks that a barcode searched from the flow-out list (menu 9) adds a second line. The cola is
 * already in the session. The search screen gets a barcode, and its result is returned to the
 * list, which then opens PopProductCheckActivity. There 4 is entered and confirmed, and the
 * noodles must then sit at index 1 with quantity 4. returnFrom hands each finished screen's result
 * to the list in the order the screens were started.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CodeSearchActivityTest {

    private static void returnFrom(Activity activity, Activity started) {
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        Launch.idle(1);
    }

    @Test
    public void aBarcodeSearchedFromTheFlowOutListAddsItsQuantity() throws Exception {
        // flow-out mode (menu 9) with the cola picked; its list's search box
        Activity main = DiscardProductListActivityTest.mainInMode(9);
        // The cola goes into funProducts directly instead of through a scan, so the list opens
        // with one line and the searched product must land at index 1.
        RamState.sessionData.funProducts.add(new Product(ProductDao.getInstance().findByUid(200002L), BigDecimal.ONE));
        main.findViewById(R.id.discard_list_btn).performClick();
        Activity list = Launch.follow(main, 1);
        list.findViewById(R.id.ll_search).performClick();
        Activity search = Launch.follow(list, 1);
        ((TextView) search.findViewById(R.id.keyword_et)).setText("6920152400016");
        // Four idle rounds give the search screen time to act on the typed barcode before its
        // result is taken.
        Launch.idle(4);
        returnFrom(list, search);
        Activity check = Launch.follow(list, 1);
        assertEquals(PopProductCheckActivity.class, check.getClass());
        ((TextView) check.findViewById(R.id.current_stock_tv)).setText("4");
        // The click timer is reset right before the ok tap, as the other tests do before a guarded
        // button.
        app.util.DeviceUtil.resetClickTime();
        check.findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
        returnFrom(list, check);
        assertEquals(2, RamState.sessionData.funProducts.size());
        Product noodles = RamState.sessionData.funProducts.get(1);
        assertEquals(200004L, noodles.getSdkProduct().getUid());
        assertEquals(0, new BigDecimal(4).compareTo(noodles.getQty()));
    }
}
