/*
 * Exercises the checkout's coupon select screen for a member. Two helpers are shared with
 * CustomerCouponInvalidActivityTest. signInWithMember signs in, reads member M5001 from the server
 * and puts it on the sale in memory. openFromCheckout puts one product on the sale, opens checkout
 * and follows its coupon button to the select screen. The tests then type a valid coupon code, put
 * a member on the sale from its detail screen, or type an expired code. Each reads the outcome
 * from the sale's data, the screen's texts or a toast.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.checkout.sale.SellingManager;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutActivity;
import cn.garravan.valririo.sync.entity.SyncPromotionCoupon;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerCouponSelectActivityTest {

    /**
     * Must run first: the member is read from the server after signIn, then set on the sale and
     * applied through SellingManager with the same object.
     */
    static void signInWithMember() throws Exception {
        SignedInShop.signIn();
        String found = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5001\"}");
        SdkCustomer member = new Gson().fromJson(JsonParser.parseString(found).getAsJsonObject().get("data"), SdkCustomer.class);
        RamState.sessionData.saleData.customer = member;
        SellingManager.applyCustomer(member);
    }

    static Activity openFromCheckout() throws Exception {
        // The first product found by the search 农夫 on page 0 is added, so checkout opens with
        // something to pay; an empty result would throw at get(0).
        RamState.sessionData.addProduct(RamState.sessionData.searchProducts("农夫", 0).get(0));
        Activity checkout = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class));
        checkout.onWindowFocusChanged(true);
        checkout.findViewById(R.id.coupon_btn).performClick();
        // The coupon button starts the select screen for result, whose intent is launched and the
        // select screen returned.
        return Launch.launch(shadowOf(checkout).getNextStartedActivityForResult().intent);
    }

    /** Checkout with a member, coupons: the member's code typed in lists its coupon; use in its detail selects it for the sale. */
    @Test
    public void typedCodeIsListedAndUsedForTheSale() throws Exception {
        signInWithMember();
        Activity select = openFromCheckout();
        ((TextView) select.findViewById(R.id.inputEt)).setText("C10003");
        // A valid code makes the select screen start the coupon detail for result, which is read
        // below; the expired-code test checks that no such start happens.
        select.findViewById(R.id.checkCouponTv).performClick();
        Launch.idle(3);
        assertTrue(Launch.texts(select).toString(), Launch.texts(select).contains("满50减10券"));
        Intent open = shadowOf(select).getNextStartedActivityForResult().intent;
        Activity detail = Launch.launch(open);
        detail.findViewById(R.id.useTv).performClick();
        // Robolectric does not pass the detail's use result back, so it is delivered to the select
        // screen here, before confirming.
        shadowOf(select).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        select.findViewById(R.id.confirmBtn).performClick();

        // Confirming writes the chosen coupon to the sale's promotionCoupons, and index 0 is
        // expected to hold C10003.
        assertEquals("C10003", RamState.sessionData.saleData.promotionCoupons.get(0).getCode());
    }

    /** A member put on the sale from its detail screen brings its coupons: the checkout's coupons list them. */
    @Test
    public void memberOnTheSaleBringsItsCoupons() throws Exception {
        SignedInShop.signIn();
        // Promotion coupons are synced here, since this test does not go through signInWithMember.
        SignedInShop.sync(SyncPromotionCoupon.class);
        String found = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5001\"}");
        SdkCustomer member = new Gson().fromJson(JsonParser.parseString(found).getAsJsonObject().get("data"), SdkCustomer.class);
        Activity detail = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivityNew.class)
                .putExtra("sdkCustomer", member));
        Launch.idle(2);
        // On the detail screen, ok_btn is the step that puts the member on the sale, in place of
        // signInWithMember.
        detail.findViewById(R.id.ok_btn).performClick();
        Activity select = openFromCheckout();
        Launch.idle(1);

        assertTrue(Launch.texts(select).toString(), Launch.texts(select).contains("满50减10券"));
    }

    /** An expired code is refused with the server's message and nothing is listed. */
    @Test
    public void expiredCodeIsRefused() throws Exception {
        signInWithMember();
        Activity select = openFromCheckout();
        ((TextView) select.findViewById(R.id.inputEt)).setText("C10002");
        select.findViewById(R.id.checkCouponTv).performClick();
        Launch.idle(3);

        // The toast carries a custom view; its msg text holds the server's message.
        assertEquals("该券已过期", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
        // No coupon detail was started for result, so nothing was listed to open.
        assertNull(shadowOf(select).getNextStartedActivityForResult());
    }
}
