/*
 * Puts one expired coupon (uid 402) on the sale of a signed-in member and opens the coupon select
 * screen from checkout. It checks that the coupon is not listed there but appears by name in the
 * disabled screen opened from the right-hand icon.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.CustomerCoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerCouponInvalidActivityTest {

    /** The member's expired coupon is left out of the list and shown behind the disabled-coupons button. */
    @Test
    public void expiredCouponOfTheMemberIsShownAsDisabled() throws Exception {
        CustomerCouponSelectActivityTest.signInWithMember();
        CustomerCoupon expired = new CustomerCoupon();
        expired.setPromotionCouponUid(402);
        expired.setExpiredDate("2025-06-30 23:59:59");
        // The sale's coupon list is replaced before checkout opens by a new list holding only the
        // expired coupon, so it is the only coupon the select screen can show.
        RamState.sessionData.saleData.customerCoupons = new ArrayList<>(Collections.singletonList(expired));
        Activity select = CustomerCouponSelectActivityTest.openFromCheckout();
        assertFalse(Launch.texts(select).contains("满50减10券"));

        select.findViewById(R.id.right_iv).performClick();
        // The disabled screen is started plainly, not for result, so getNextStartedActivity is
        // read.
        Activity disabled = Launch.launch(shadowOf(select).getNextStartedActivity());
        ListView expiredList = disabled.findViewById(R.id.expired_coupons_lv);
        // Row 0 is built straight from the adapter; with one coupon given, it is the expired one.
        View row = expiredList.getAdapter().getView(0, null, expiredList);
        assertEquals("满50减10券", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
    }
}
