package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.ContentValues;

import app.data.dao.DatabaseHelper;
import app.util.DeviceUtil;
import cn.valririo.www.app.RamState;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The kiosk's coupon button: the customer scans a coupon code, which the server checks first. */
@RunWith(RobolectricTestRunner.class)
public class HysPopCouponChooseActivityTest {

    private static Activity couponPopup() throws Exception {
        Activity kiosk = HysMainActivityTest.kioskCheckingOutWater();
        shadowOf(kiosk).getNextStartedActivity(); // the mark number input the checkout asked for
        DeviceUtil.resetClickTime();
        kiosk.findViewById(R.id.ll_discount_btn).performClick();
        Launch.idle(1);
        return Launch.follow(kiosk, 1);
    }

    /** An expired code is refused with the server's message; the popup stays open for another. */
    @Test
    public void expiredCouponIsRefused() throws Exception {
        SignedInShop.signIn();
        Activity popup = couponPopup();
        assertEquals(HysPopCouponChooseActivity.class, popup.getClass());
        TextView field = popup.findViewById(R.id.ed_coupon); // what the kiosk's scanner types, ENTER last
        field.setText("C10002");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Launch.idle(3);
        assertFalse(popup.isFinishing());
        assertEquals("该券已过期", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
    }

    /**
     * The shop's 满50减10券 (402) bound to a cash-back rule (any amount, 0.50 off), as the sync stores
     * them: its code C10003 scanned in the kiosk is checked by the server, put on the sale and used by
     * the calculation; the popup closes and the kiosk shows the coupon's valid tip.
     */
    @Test
    public void scannedCouponIsAppliedToTheKioskSale() throws Exception {
        SignedInShop.signIn();
        ContentValues coupon = new ContentValues();
        coupon.put("uid", 402);
        coupon.put("userId", 1001);
        coupon.put("name", "满50减10券");
        coupon.put("enable", 1);
        coupon.put("startDate", "2020-01-01 00:00:00");
        coupon.put("endDate", "2099-12-31 23:59:59");
        DatabaseHelper.getDatabase().replace("promotionCoupon", null, coupon);
        ContentValues rule = new ContentValues();
        rule.put("uid", 9401);
        rule.put("userId", 1001);
        rule.put("type", "PromotionCashBack");
        rule.put("name", "券减0.5");
        rule.put("enable", 1);
        rule.put("forShop", 1);
        rule.put("promotionCouponUid", 402);
        rule.put("startDatetime", "2020-01-01 00:00:00");
        rule.put("endDatetime", "2099-12-31 23:59:59");
        DatabaseHelper.getDatabase().replace("promotionrule", null, rule);
        ContentValues cashBack = new ContentValues();
        cashBack.put("uid", 94010);
        cashBack.put("promotionRuleUid", 9401);
        cashBack.put("requireAmount", "0");
        cashBack.put("backAmount", "0.5");
        DatabaseHelper.getDatabase().replace("promotionCashBack", null, cashBack);

        Activity kiosk = HysMainActivityTest.kioskCheckingOutWater();
        shadowOf(kiosk).getNextStartedActivity(); // the mark number input the checkout asked for
        DeviceUtil.resetClickTime();
        kiosk.findViewById(R.id.ll_discount_btn).performClick();
        Launch.idle(1);
        Activity popup = Launch.follow(kiosk, 1);
        TextView field = popup.findViewById(R.id.ed_coupon);
        field.setText("C10003");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Launch.idle(3);

        assertTrue(popup.isFinishing());
        assertEquals("C10003", RamState.sessionData.saleData.promotionCoupons.get(0).getCode());
        assertEquals(0, new java.math.BigDecimal("1.5").compareTo(RamState.sessionData.saleData.discountResult.getFinalPayable()));
        shadowOf(kiosk).receiveResult(popup.getIntent(), shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        Launch.idle(1);
        assertEquals(kiosk.getString(R.string.hys_coupon_valid),
                ((TextView) Launch.dialogInFront(kiosk).findViewById(R.id.tv_tips)).getText().toString());
    }
}
