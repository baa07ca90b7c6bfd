/*
 * Checks the discard popup opened by scanning a product in discard mode (menu 11). With no discard
 * reasons the reason row is hidden, and the quantity typed is added to
 * RamState.sessionData.funProducts once the result is passed back to the sale screen.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopProductDiscardActivityTest {

    @Test
    public void theQuantityEnteredForAScannedProductGoesOnTheDiscardList() throws Exception {
        // discard mode (menu 11) of the sale screen, the water scanned; the shop keeps no discard reasons
        Activity main = DiscardProductListActivityTest.mainInMode(11);
        // The trailing newline is part of the scanned input that the helper feeds to the sale
        // screen.
        DiscardProductListActivityTest.scan(main, "6921168509256\n");
        Activity discard = Launch.follow(main, 1);
        assertEquals(PopProductDiscardActivity.class, discard.getClass());
        assertEquals(View.GONE, discard.findViewById(R.id.discard_reason_ll).getVisibility());
        ((TextView) discard.findViewById(R.id.discard_qty_tv)).setText("3");
        app.util.DeviceUtil.resetClickTime();
        discard.findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
        // The popup's result is handed to the sale screen through the helper before the list is
        // checked.
        DiscardProductListActivityTest.answer(main, shadowOf(discard).getResultCode(), shadowOf(discard).getResultIntent());
        assertEquals(1, RamState.sessionData.funProducts.size());
        assertEquals(200001L, RamState.sessionData.funProducts.get(0).getSdkProduct().getUid());
        // The single line holds product 200001 with quantity 3, compared with compareTo so that
        // scale is ignored.
        assertEquals(0, new BigDecimal(3).compareTo(RamState.sessionData.funProducts.get(0).getQty()));
    }
}
