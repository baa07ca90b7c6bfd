package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.data.dao.DatabaseHelper;
import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.DatabaseProvider;
import cn.valririo.www.vo.SdkCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checkout the retail sale screen opens by default (the new design). */
@RunWith(RobolectricTestRunner.class)
public class CheckoutNewActivityTest {


    /** The sale screen with 农夫山泉 (2.00) in the cart; its checkout open, the pay guide closed. */
    public static Activity openCheckoutWithWater() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        RamState.sessionData.addProduct(RamState.sessionData.searchProducts("农夫", 0).get(0));
        Launch.idle(2);
        return checkoutOf(main);
    }

    /** The sale screen's checkout button: the new checkout in front, its pay guide closed. */
    public static Activity checkoutOf(Activity main) throws Exception {
        // the sale screen drops a click soon after the last one, whose time (a static) outlives a test
        // while Robolectric's clock starts again
        DeviceUtil.resetClickTime();
        main.findViewById(R.id.rl_bottom).performClick();
        Activity checkout = Launch.launch(shadowOf(main).getNextStartedActivity());
        checkout.onWindowFocusChanged(true);
        Launch.idle(1);
        // the pay guide, shown until it has been closed once; back closes it
        Launch.closePayGuide(checkout);
        Launch.idle(2);
        return checkout;
    }

    /** The member of the number found through the checkout's search; its detail's "客户登录" puts it on the sale. */
    public static void memberAtCheckout(Activity checkout, String number) throws Exception {
        checkout.findViewById(R.id.customer_ll).performClick();
        Activity search = Launch.follow(checkout, 1);
        ((TextView) search.findViewById(R.id.keyword_et)).setText(number);
        search.findViewById(R.id.ok_btn).performClick();
        DeviceUtil.resetClickTime(); // the answer comes sooner than a device's, within the click guard
        Launch.idle(2);
        Activity detail = Launch.follow(search, 1);
        Launch.idle(2);
        detail.findViewById(R.id.ok_btn).performClick();
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent,
                shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivityForResult().intent,
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        Launch.idle(2);
    }

    private static SdkCustomer member(String number) throws Exception {
        String found = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"" + number + "\"}");
        return new Gson().fromJson(JsonParser.parseString(found).getAsJsonObject().get("data"), SdkCustomer.class);
    }

    /** Cash 5 typed for a 2.00 sale: the change 3 is shown, and the ticket is saved with it. */
    @Test
    public void cashTypedAboveTheAmountShowsChangeAndSavesTheTicket() throws Exception {
        SignedInShop.signIn();
        Activity checkout = openCheckoutWithWater();

        ((View) Launch.withText(checkout.getWindow().getDecorView(), "现金").getParent()).performClick();
        Launch.idle(2);
        Intent input = shadowOf(checkout).getNextStartedActivity();
        Activity pay = Launch.launch(input);
        pay.findViewById(R.id.num_5).performClick();
        assertEquals("3", ((TextView) pay.findViewById(R.id.change_tv)).getText().toString());
        pay.findViewById(R.id.ok_btn).performClick();
        shadowOf(checkout).receiveResult(input, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Launch.idle(2);

        checkout.findViewById(R.id.finish_btn).performClick();
        Launch.idle(3);
        assertTrue(checkout.isFinishing());
        Cursor c = DatabaseProvider.getDatabase().rawQuery(
                "SELECT t.takeMoney, t.changeMoney, p.payMethodCode, p.amount FROM ticket t JOIN payment p ON p.sn = t.sn ORDER BY t.id DESC", null);
        assertTrue(c.moveToFirst());
        assertEquals("5|3|1|2", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
        c.close();
    }

    /** The back key leaves the checkout, cancelled, back to the sale screen. */
    @Test
    public void backKeyLeavesTheCheckout() throws Exception {
        SignedInShop.signIn();
        Activity checkout = openCheckoutWithWater();
        checkout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(checkout.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(checkout).getResultCode());
    }

    /**
     * The customer button of a sale without a member opens the search; the one member found opens
     * its detail, whose "客户登录" puts the member on the sale. Back in the checkout the balance is
     * chosen for the member's price (1.90), and the server takes it from the balance.
     */
    @Test
    public void memberFoundAtCheckoutPaysFromTheBalance() throws Exception {
        SignedInShop.signIn();
        SdkCustomer before = member("M5001");
        Activity checkout = openCheckoutWithWater();
        memberAtCheckout(checkout, "M5001");
        assertTrue(Launch.texts(checkout).contains("-1.9"));

        checkout.findViewById(R.id.finish_btn).performClick();
        Launch.idle(3);
        assertTrue(checkout.isFinishing());
        assertEquals(0, before.getMoney().subtract(new BigDecimal("1.9")).compareTo(member("M5001").getMoney()));
    }

    /**
     * A member's cash sale earns the shop's point rule's points, whole points per amount paid (1 a
     * 1.00: 1.90 gives 1); once the till has sent the ticket the member holds them on the server.
     */
    @Test
    public void membersCashSaleEarnsTheRulesPointsOnTheServer() throws Exception {
        SignedInShop.signIn();
        SdkCustomer before = member("M5001");
        Activity checkout = openCheckoutWithWater();
        memberAtCheckout(checkout, "M5001");
        paidInCash(checkout);
        for (int i = 0; i < 15 && DatabaseHelper.countUnsentTickets() > 0; i++) {
            Launch.idle(1);
        }

        assertEquals("1|1", lastTicket("p.payMethodCode, t.customerRewardPoint"));
        assertEquals(0, before.getPoint().add(BigDecimal.ONE).compareTo(member("M5001").getPoint()));
    }

    /**
     * WeChat in-store pay on the checkout (the tile 微信支付 / 支付宝 that the shop's two in-store methods share, the
     * code deciding which), the customer's pay code entered by hand on the camera screen.
     */
    static void payByTypedCode(Activity checkout) throws Exception {
        ((View) Launch.withText(checkout.getWindow().getDecorView(), "微信支付").getParent()).performClick();
        Launch.idle(1);
        Activity camera = Launch.follow(checkout, 1);
        camera.findViewById(R.id.manual_input_tv).performClick();
        Activity input = Launch.follow(camera, 1);
        TextView code = input.findViewById(R.id.code_et);
        code.setText("134567890123456789");
        DeviceUtil.resetClickTime();
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)); // a scanner or keyboard ends the code
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent,
                shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivityForResult().intent,
                shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /** The shop's WeChat (13) and Alipay (11) in-store pay come with the sync. */
    static Activity openCheckoutWithWeChatPay() throws Exception {
        SignedInShop.signIn();
        return openCheckoutWithWater();
    }

    static String lastTicket(String columns) {
        Cursor c = DatabaseProvider.getDatabase().rawQuery(
                "SELECT " + columns + " FROM ticket t JOIN payment p ON p.sn = t.sn ORDER BY t.id DESC", null);
        assertTrue(c.moveToFirst());
        String row = c.getString(0) + "|" + c.getString(1) + (c.getColumnCount() > 2 ? "|" + c.getString(2) : "");
        c.close();
        return row;
    }

    /**
     * WeChat in-store pay opens the camera screen; the customer's pay code entered by hand there
     * (CheckoutCodeInputActivity) is charged online, and the ticket is saved with the WeChat
     * payment (13).
     */
    @Test
    public void payCodeTypedInIsChargedAndSavesTheTicket() throws Exception {
        Activity checkout = openCheckoutWithWeChatPay();
        payByTypedCode(checkout);
        Launch.idle(3);
        assertTrue(checkout.isFinishing());
        assertEquals("13|2", lastTicket("p.payMethodCode, p.amount"));
    }

    /**
     * A charge with no answer yet (the app's requests held back) offers "输入交易单号" on its waiting
     * dialog; the trade number typed into ForceCheckoutDialog completes the sale, kept in the remark.
     */
    @Test
    public void tradeNumberTypedForAnUnansweredChargeCompletesTheSale() throws Exception {
        Activity checkout = openCheckoutWithWeChatPay();
        ManagerApp.getRequestQueue().stop();
        payByTypedCode(checkout);
        Launch.idle(11);
        String tradeNo = checkout.getString(R.string.input_trade_no);
        Launch.withText(Launch.dialogInFront(checkout).getWindow().getDecorView(), tradeNo).performClick();
        Launch.idle(1);
        Dialog force = Launch.dialogInFront(checkout);
        ((TextView) force.findViewById(R.id.input_et)).setText("4200001234");
        force.findViewById(R.id.ok_btn).performClick();
        Launch.idle(3);

        assertTrue(checkout.isFinishing());
        assertEquals("13|2|" + checkout.getString(R.string.history_order_pay_force_completed_remark, "4200001234"),
                lastTicket("p.payMethodCode, p.amount, t.remark"));
    }

    /**
     * Pay method 48 opens PrePaidActivity (as CheckoutNewActivity does): the card number typed on
     * its keyboard is looked up on the server, the card chosen covers the sale, and the ticket is
     * saved paid by it (48) with the card's use.
     */
    @Test
    public void prepaidCardFoundByNumberPaysTheSale() throws Exception {
        SignedInShop.signIn();
        Activity checkout = openCheckoutWithWater();
        // the checkout offers no prepaid card (RamState.getAvailablePayMethods leaves 48 out of a
        // sale); its handler of pay method 48 opens the card screen so
        ActivityNavigator.toPrepaidCardPay(checkout, RamState.activePayMethods.stream().filter(m -> m.getCode() == 48).findFirst().get(),
                ((TextView) checkout.findViewById(R.id.real_take_tv)).getText().toString());
        Activity prepaid = Launch.launch(shadowOf(checkout).peekNextStartedActivity());
        for (char d : "8800001".toCharArray()) {
            prepaid.findViewById(prepaid.getResources().getIdentifier("num_" + d, "id", prepaid.getPackageName())).performClick();
        }
        prepaid.findViewById(R.id.ok_btn).performClick();
        Launch.idle(2);
        RecyclerView cards = prepaid.findViewById(R.id.rv_pre_paid);
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 1000);
        cards.getChildAt(0).performClick();
        done(checkout, prepaid, R.id.ok_tv);
        checkout.findViewById(R.id.finish_btn).performClick();
        Launch.idle(3);
        assertTrue(checkout.isFinishing());
        assertEquals("48|2", lastTicket("p.payMethodCode, p.amount"));
        Cursor c = DatabaseProvider.getDatabase().rawQuery("SELECT cardNumber, amount, balance FROM prepaidCardCost", null);
        assertTrue(c.moveToFirst());
        assertEquals("8800001|2|48", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        c.close();
    }

    /** The pop screen that the checkout's view id opens, its result handed back by done. */
    private static Activity popOf(Activity checkout, int id) throws Exception {
        DeviceUtil.resetClickTime();
        checkout.findViewById(id).performClick();
        Launch.idle(1);
        return Launch.launch(shadowOf(checkout).peekNextStartedActivity());
    }

    private static void done(Activity checkout, Activity pop, int okId) {
        DeviceUtil.resetClickTime();
        pop.findViewById(okId).performClick();
        // parcelled as between processes: the checkout reuses the list it sent
        Intent result = shadowOf(pop).getResultIntent();
        if (result != null) {
            Parcel parcel = Parcel.obtain();
            result.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            result = Intent.CREATOR.createFromParcel(parcel);
        }
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivity(), shadowOf(pop).getResultCode(), result);
        Launch.idle(2);
    }

    /** Cash chosen for the whole amount (PopPayInputActivity's OK), the sale finished. */
    public static void paidInCash(Activity checkout) throws Exception {
        DeviceUtil.resetClickTime();
        ((View) Launch.withText(checkout.getWindow().getDecorView(), "现金").getParent()).performClick();
        Launch.idle(2);
        done(checkout, Launch.launch(shadowOf(checkout).peekNextStartedActivity()), R.id.ok_btn);
        checkout.findViewById(R.id.finish_btn).performClick();
        Launch.idle(3);
    }

    /** The remark typed on PopCheckoutRemark is saved with the ticket. */
    @Test
    public void remarkTypedIsSavedWithTheTicket() throws Exception {
        SignedInShop.signIn();
        Activity checkout = openCheckoutWithWater();
        Activity remark = popOf(checkout, R.id.remark_ll);
        ((TextView) remark.findViewById(R.id.remark_tv)).setText(" 送到后门 ");
        done(checkout, remark, R.id.ok_btn);
        paidInCash(checkout);
        assertEquals("送到后门|1", lastTicket("t.remark, p.payMethodCode"));
    }

    /** The guider picked on PopGuiderChooseActivity (one of the shop's) is saved with the ticket. */
    @Test
    public void guiderPickedIsSavedWithTheTicket() throws Exception {
        SignedInShop.signIn();
        DatabaseProvider.getDatabase().execSQL("INSERT INTO guider(uid, name, jobNumber, enable) VALUES (?, ?, ?, ?)",
                new Object[]{3001, "李四", "G01", 1});
        RamState.loadGuiders();
        Activity checkout = openCheckoutWithWater();
        Activity guider = popOf(checkout, R.id.guider_ll);
        ListView list = guider.findViewById(R.id.item_ls);
        list.performItemClick(null, 1, 1);
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivity(), shadowOf(guider).getResultCode(), shadowOf(guider).getResultIntent());
        Launch.idle(2);
        paidInCash(checkout);
        assertTrue(lastTicket("t.saleGuiderList, p.payMethodCode").startsWith("[{\"guiderUid\":3001,"));
    }

    /**
     * PopCheckoutLabel refuses OK while a required tag group has no tag picked; the tag picked
     * then is saved with the ticket.
     */
    @Test
    public void requiredTagPickedIsSavedWithTheTicket() throws Exception {
        SignedInShop.signIn();
        DatabaseProvider.getDatabase().execSQL("INSERT INTO userTicketTagGroup(uid, name, isRequired, groupType) VALUES (?, ?, ?, ?)",
                new Object[]{51, "口味", 1, 1});
        DatabaseProvider.getDatabase().execSQL("INSERT INTO userTicketTag(uid, groupUid, name, enable) VALUES (?, ?, ?, ?)",
                new Object[]{61, 51, "少冰", 1});
        RamState.loadTicketTags();
        Activity checkout = openCheckoutWithWater();
        Activity label = popOf(checkout, R.id.label_ll);
        label.findViewById(R.id.ok_btn).performClick();
        assertTrue(!label.isFinishing());
        RecyclerView groups = label.findViewById(R.id.tag_rcv);
        groups.measure(0, 0);
        groups.layout(0, 0, 1000, 1000);
        Launch.withText(groups, "少冰").performClick();
        done(checkout, label, R.id.ok_btn);
        paidInCash(checkout);
        assertEquals("[61]|1", lastTicket("t.userTicketTagUids, p.payMethodCode"));
    }

    /**
     * The whole-sale discount, for a cashier with the discount right, opens PopCheckoutDiscount;
     * 80% picked there makes the 2.00 sale 1.60, as the ticket is saved.
     */
    @Test
    public void discountPickedLowersTheTicket() throws Exception {
        SignedInShop.signIn();
        Activity checkout = openCheckoutWithWater();
        DeviceUtil.resetClickTime();
        checkout.findViewById(R.id.discount_btn).performClick();
        Launch.idle(1);
        Activity discount = Launch.launch(shadowOf(checkout).peekNextStartedActivity());
        discount.onWindowFocusChanged(true);
        discount.findViewById(R.id.d80).performClick();
        done(checkout, discount, R.id.ok_btn);
        paidInCash(checkout);
        assertEquals("1.6|1.6", lastTicket("t.totalAmount, p.amount"));
    }

    /**
     * A whole-sale price typed on PopCheckoutDiscount (1.50 for the 2.00 sale), then 100 of
     * M5001's points put on the sale as the points popup does: opening the discount again and
     * leaving it by back keeps the points.
     */
    @Test
    public void discountReopenedAndLeftKeepsThePointsUsed() throws Exception {
        SignedInShop.signIn();
        Activity checkout = openCheckoutWithWater();
        memberAtCheckout(checkout, "M5001");
        Activity discount = popOf(checkout, R.id.discount_btn);
        discount.onWindowFocusChanged(true);
        discount.findViewById(R.id.amount_after_discount_ll).performClick();
        ((TextView) discount.findViewById(R.id.amount_after_discount_tv)).setText("1.5");
        done(checkout, discount, R.id.ok_btn);
        RamState.sessionData.saleData.payPoint = new BigDecimal("100");
        RamState.sessionData.saleData.pointMode = 1;

        discount = popOf(checkout, R.id.discount_btn);
        discount.onWindowFocusChanged(true);
        discount.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Launch.idle(1);
        assertTrue(discount.isFinishing());
        assertEquals("100|1.5", RamState.sessionData.saleData.payPoint.stripTrailingZeros().toPlainString()
                + "|" + RamState.sessionData.saleData.entirePrice.stripTrailingZeros().toPlainString());
    }

    /** The sale screen with one of each product named (by the start of its name), its checkout open. */
    private static Activity checkoutWith(String... products) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        for (String product : products) {
            RamState.sessionData.addProduct(RamState.sessionData.searchProducts(product, 0).get(0));
        }
        Launch.idle(2);
        return checkoutOf(main);
    }

    /** The promotion rules the items of the last ticket are stored under. */
    private static String lastTicketItemRules() {
        Cursor c = DatabaseProvider.getDatabase().rawQuery("SELECT group_concat(DISTINCT promotionRuleUid) FROM ticketitem"
                + " WHERE ticketUid = (SELECT uid FROM ticket ORDER BY id DESC LIMIT 1)", null);
        assertTrue(c.moveToFirst());
        String rules = c.getString(0);
        c.close();
        return rules;
    }

    /**
     * 2 x 蓝月亮 + 心相印 (92.70) meets the shop's 满80减8: the checkout asks 84.70, and the ticket
     * is stored with it, its items under that promotion (703).
     */
    @Test
    public void aSaleMeetingThePromotionGetsItAtCheckoutAndOnTheTicket() throws Exception {
        SignedInShop.signIn();
        Activity checkout = checkoutWith("蓝月亮", "蓝月亮", "心相印");
        assertTrue(Launch.texts(checkout).toString(), Launch.texts(checkout).contains("84.7"));
        paidInCash(checkout);
        assertEquals("84.7|1", lastTicket("t.totalAmount, p.payMethodCode"));
        assertEquals("703", lastTicketItemRules());
    }

    /** The checkout's coupons, the code typed and checked on the server. */
    private static Activity couponChecked(Activity checkout, String code) throws Exception {
        DeviceUtil.resetClickTime();
        checkout.findViewById(R.id.coupon_btn).performClick();
        Launch.idle(1);
        Activity select = Launch.launch(shadowOf(checkout).peekNextStartedActivityForResult().intent);
        ((TextView) select.findViewById(R.id.inputEt)).setText(code);
        select.findViewById(R.id.checkCouponTv).performClick();
        Launch.idle(3);
        return select;
    }

    /**
     * M5001's coupon C10003 (满50减10) on a sale of 5 x 心相印 (64.50) takes 10 off the ticket and
     * is used on the server: the next sale's coupons refuse it.
     */
    @Test
    public void couponTakesTenOffAndIsRefusedOnTheNextSale() throws Exception {
        SignedInShop.signIn();
        Activity checkout = checkoutWith("心相印", "心相印", "心相印", "心相印", "心相印");
        memberAtCheckout(checkout, "M5001");
        Activity select = couponChecked(checkout, "C10003");
        Activity detail = Launch.follow(select, 1); // the coupon found, used from its detail
        detail.findViewById(R.id.useTv).performClick();
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivityForResult().intent,
                shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        select.findViewById(R.id.confirmBtn).performClick();
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivityForResult().intent,
                shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        Launch.idle(2);
        assertTrue(Launch.texts(checkout).toString(), Launch.texts(checkout).contains("54.5"));
        paidInCash(checkout);
        assertEquals("54.5|1", lastTicket("t.totalAmount, p.payMethodCode"));
        assertEquals("701", lastTicketItemRules());
        Cursor c = DatabaseProvider.getDatabase().rawQuery("SELECT totalDiscountPrice FROM usedCoupon WHERE uid = 402", null);
        assertTrue(c.moveToFirst());
        assertEquals(0, BigDecimal.TEN.compareTo(new BigDecimal(c.getString(0))));
        c.close();

        couponChecked(checkoutWith("心相印"), "C10003");
        assertEquals("该券已使用", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
    }
}
