package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.DeviceUtil;
import app.util.NumberUtils;
import cn.garravan.valririo.sync.entity.SyncCustomerPointRule;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points exchanged for money at the new checkout, in combined pay, for a member who has points. */
@RunWith(RobolectricTestRunner.class)
public class PopPointExMoneyActivityNewTest {

    private static Activity checkout;
    private static Intent open;

    /**
     * The shop's point rule synced; a member of 600 points on the 2.00 sale; combined pay, then the
     * points pay method: the exchange popup, preselecting the points the sale can take (200 for 2.00).
     */
    private static Activity pointPopup() throws Exception {
        SignedInShop.signIn();
        SignedInShop.sync(SyncCustomerPointRule.class);
        ManagerApp.refreshAccount();
        SignedInShop.stub("valririo-api/auth/pad/customer/add",
                "{\"sdkCustomer\":{\"uid\":7302,\"number\":\"M7302\",\"name\":\"王积分\",\"point\":600,\"money\":0,\"enable\":1}}");
        checkout = CheckoutNewActivityTest.openCheckoutWithWater();
        CheckoutNewActivityTest.memberAtCheckout(checkout, "M7302");
        DeviceUtil.resetClickTime();
        checkout.findViewById(R.id.combine_pay_ll).performClick();
        View root = checkout.getWindow().getDecorView(); // the pay pages, rebuilt for the member, laid out
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Launch.idle(1);
        DeviceUtil.resetClickTime();
        View points = Launch.withText(checkout.getWindow().getDecorView(), checkout.getString(R.string.hys_customer_integral));
        assertTrue("rule " + RamState.customerPointRule + " " + Launch.texts(checkout), points != null);
        ((View) points.getParent()).performClick();
        Launch.idle(2);

        open = shadowOf(checkout).getNextStartedActivity();
        assertEquals(PopPointExMoneyActivityNew.class.getName(), open.getComponent().getClassName());
        Activity pop = Launch.launch(open);
        Launch.idle(2);
        assertTrue(Launch.texts(pop).toString(), Launch.texts(pop).contains(pop.getString(R.string.available_point, "200.0")));
        return pop;
    }

    /** In combined pay the recalculation only shows the money; the keyboard's confirm puts the points on the sale. */
    @Test
    public void memberPointsAreExchangedForTheSalesMoney() throws Exception {
        Activity pop = pointPopup();
        pop.findViewById(R.id.ok_btn).performClick();
        assertTrue(pop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());
        float used = shadowOf(pop).getResultIntent().getFloatExtra("usePoint", 0f);
        assertTrue("usePoint " + used, used > 0);
        shadowOf(checkout).receiveResult(open, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
        Launch.idle(2);
        assertEquals(1, RamState.sessionData.saleData.pointMode);
        assertEquals(0, new java.math.BigDecimal(used).compareTo(RamState.sessionData.saleData.payPoint));
    }

    /** More points than the sale can take are refused with the app's message naming the limit. */
    @Test
    public void pointsAboveTheLimitAreRefused() throws Exception {
        Activity pop = pointPopup();
        TextView field = pop.findViewById(R.id.point_et);
        field.setText("300");
        Launch.idle(1);
        assertEquals(pop.getString(R.string.beyond_customer_point, NumberUtils.formatFloat(200f)),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
        assertTrue(field.getText().toString(), !"300".equals(field.getText().toString()));
    }
}
