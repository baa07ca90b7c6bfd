/*
 * Checks that a coupon listed among a member's disabled coupons opens a detail that cannot be
 * used. The member comes from the helper in CustomerCouponSelectActivityTest, and the sale's
 * coupons are replaced by one coupon whose expiry date has passed. The select screen is opened
 * from checkout. The disabled list and then the tapped row's detail are each launched from the
 * previous screen's next started intent.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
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
public class PopCouponDetailActivityTest {

    /** The detail of a coupon tapped in the disabled coupons is shown with its use button off and marked expired. */
    @Test
    public void expiredCouponsDetailCannotBeUsed() throws Exception {
        CustomerCouponSelectActivityTest.signInWithMember();
        CustomerCoupon expired = new CustomerCoupon();
        expired.setPromotionCouponUid(402);
        expired.setExpiredDate("2025-06-30 23:59:59");
        // A mutable list holding only this coupon replaces the sale's coupons, so the select and
        // disabled screens see nothing else.
        RamState.sessionData.saleData.customerCoupons = new ArrayList<>(Collections.singletonList(expired));
        Activity select = CustomerCouponSelectActivityTest.openFromCheckout();
        select.findViewById(R.id.right_iv).performClick();
        Activity disabled = Launch.launch(shadowOf(select).getNextStartedActivity());

        ListView expiredList = disabled.findViewById(R.id.expired_coupons_lv);
        // Row 0 is built straight from the adapter without layout, and its own click listener
        // opens the detail.
        expiredList.getAdapter().getView(0, null, expiredList).performClick();
        Activity detail = Launch.launch(shadowOf(disabled).getNextStartedActivity());

        // The coupon here sets no name, so 满50减10券 is expected to come from promotion coupon 402
        // in the shop's data.
        assertEquals("满50减10券", ((TextView) detail.findViewById(R.id.nameTv)).getText().toString());
        TextView use = detail.findViewById(R.id.useTv);
        assertFalse(use.isEnabled());
        assertEquals("已过期", use.getText().toString());
    }
}
