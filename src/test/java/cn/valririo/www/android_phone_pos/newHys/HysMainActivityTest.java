package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.hang.PopMarkNoCommitActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.DatabaseProvider;
import cn.valririo.www.vo.SdkQrCodeData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The self-service kiosk on the synced shop: the customer taps a product card, checks out and pays. */
@RunWith(RobolectricTestRunner.class)
public class HysMainActivityTest {

    /** The kiosk laid out on a 1080x1920 screen, the first card of its first category tapped. */
    static Activity kioskTappingFirstCard() throws Exception {
        Activity kiosk = kiosk();
        tapCard(kiosk, 0);
        return kiosk;
    }

    /** The kiosk laid out on a 1080x1920 screen. */
    static Activity kiosk() throws Exception {
        // the app drops a click soon after the last one, whose time (a static) outlives a test while
        // Robolectric's clock starts again
        DeviceUtil.resetClickTime();
        Activity kiosk = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), HysMainActivity.class));
        kiosk.onWindowFocusChanged(true);
        layOut(kiosk);
        return kiosk;
    }

    /** Draws the kiosk's screen on a 1080x1920 screen as it is now. */
    static void layOut(Activity kiosk) {
        View root = kiosk.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** A tap on the product card at that place of the first category (0 农夫山泉 2.00, 1 可口可乐 3.00). */
    static void tapCard(Activity kiosk, int place) {
        View card = ((GridView) kiosk.findViewById(R.id.product_gv)).getChildAt(place).findViewById(R.id.root_rl);
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The kiosk with 农夫山泉 (2.00) tapped into the cart, its checkout button pressed. */
    static Activity kioskCheckingOutWater() throws Exception {
        Activity kiosk = kioskTappingFirstCard();
        Launch.idle(2);
        assertEquals(AppConstants.currencySymbol + "2", ((TextView) kiosk.findViewById(R.id.qty_amount_tv)).getText().toString());

        Thread.sleep(1100); // checkout is ignored within a second of the last add
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        kiosk.findViewById(R.id.ll_checkout_btn).performClick();
        Launch.idle(1);
        return kiosk;
    }

    /** Hands the result of the screen the kiosk started back to the kiosk. */
    static void returnTo(Activity kiosk, Activity screen) {
        shadowOf(kiosk).receiveResult(shadowOf(kiosk).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Launch.idle(2);
    }

    @Test
    public void tappedProductIsOrderedAndCheckoutAsksForTheMarkNumber() throws Exception {
        SignedInShop.signIn();
        Activity kiosk = kioskCheckingOutWater();
        assertEquals(PopMarkNoCommitActivity.class.getName(),
                shadowOf(kiosk).getNextStartedActivity().getComponent().getClassName());
    }

    /** The shop's WeChat in-store pay, as the sync stores it; the kiosk checked out with mark number 5: its pay screen. */
    private static Activity payScreenOf(Activity kiosk) throws Exception {
        Activity markNo = Launch.follow(kiosk, 1);
        markNo.findViewById(R.id.num_5).performClick();
        markNo.findViewById(R.id.ok_btn).performClick();
        returnTo(kiosk, markNo);
        Activity pay = Launch.follow(kiosk, 1);
        assertEquals(HysNewPayQrcodeActivity.class, pay.getClass());
        return pay;
    }

    /** The kiosk went on to the pay success screen, and the sale is stored as a ticket of that amount paid by WeChat (13). */
    private static void assertPaidByWx(Activity kiosk, Activity pay, String amount) throws Exception {
        assertTrue(pay.isFinishing());
        returnTo(kiosk, pay);
        Intent success = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(HysPaySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(AppConstants.currencySymbol + amount, // the sale's total, paid
                ((TextView) Launch.launch(success).findViewById(R.id.total_amount_tv)).getText().toString());
        Cursor c = DatabaseProvider.getDatabase().rawQuery(
                "SELECT t.totalAmount, p.payMethodCode, p.amount FROM ticket t JOIN payment p ON p.sn = t.sn ORDER BY t.id DESC", null);
        assertTrue(c.moveToFirst());
        assertEquals(amount + "|13|" + amount, c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        c.close();
    }

    /** The customer's WeChat pay code, read by the kiosk's scanner: typed into the pay field, ENTER. */
    private static void scanPayCode(Activity pay) {
        TextView field = pay.findViewById(R.id.ed_pay);
        field.setText("134567890123456789");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Launch.idle(3);
    }

    /** After the mark number the QR codes show; the customer's wallet pays one. */
    @Test
    public void qrCodePaidByTheCustomerStoresTheTicket() throws Exception {
        SignedInShop.signIn();
        Activity kiosk = kioskCheckingOutWater();
        Activity pay = payScreenOf(kiosk);
        SdkQrCodeData code = (SdkQrCodeData) ((GridView) pay.findViewById(R.id.payment_gv)).getAdapter().getItem(0);
        assertEquals("wxpayInStore", code.getPaymethod());
        // the customer scans the code with the phone: the wallet opens its address
        String address = code.getQrCodeData();
        SignedInShop.stub(address.substring(address.indexOf('/', "http://".length()) + 1), "{}");
        Launch.idle(3);
        assertPaidByWx(kiosk, pay, "2");
    }

    /** The customer's WeChat pay code, read by the kiosk's scanner (typed into the pay field, ENTER), is charged. */
    @Test
    public void scannedPayCodeIsChargedAndStoresTheTicket() throws Exception {
        SignedInShop.signIn();
        Activity kiosk = kioskCheckingOutWater();
        Activity pay = payScreenOf(kiosk);
        scanPayCode(pay);
        assertPaidByWx(kiosk, pay, "2");
    }

    /** Taps on 可口可乐, 农夫山泉, 可口可乐 put just those in the cart and, paid, on the ticket. */
    @Test
    public void tappedProductsAreWhatTheCartAndTheTicketHold() throws Exception {
        SignedInShop.signIn();
        Activity kiosk = kiosk();
        for (int place : new int[]{1, 0, 1}) {
            tapCard(kiosk, place);
            Launch.idle(2);
            layOut(kiosk);
        }
        RecyclerView cart = kiosk.findViewById(R.id.order_list_rv);
        String rows = "";
        for (int i = 0; i < cart.getChildCount(); i++) {
            View row = cart.getChildAt(i);
            rows += ((TextView) row.findViewById(R.id.name_tv)).getText() + " x" + ((TextView) row.findViewById(R.id.qty_tv)).getText() + ", ";
        }
        assertEquals("可口可乐330ml x2, 农夫山泉矿泉水550ml x1, " + AppConstants.currencySymbol + "8",
                rows + ((TextView) kiosk.findViewById(R.id.qty_amount_tv)).getText());

        Thread.sleep(1100); // checkout is ignored within a second of the last add
        kiosk.findViewById(R.id.ll_checkout_btn).performClick();
        Launch.idle(1);
        Activity pay = payScreenOf(kiosk);
        scanPayCode(pay);
        assertPaidByWx(kiosk, pay, "8");
        Cursor c = DatabaseProvider.getDatabase().rawQuery("SELECT group_concat(name || ' x' || quantity, ', ') FROM ticketitem"
                + " WHERE ticketUid = (SELECT uid FROM ticket ORDER BY id DESC LIMIT 1)", null);
        assertTrue(c.moveToFirst());
        assertEquals("可口可乐330ml x2, 农夫山泉矿泉水550ml x1", c.getString(0));
        c.close();
    }

    /**
     * The kiosk edition (elc) with the shop's Alipay face pay: the pay screen offers it; paying by
     * face fetches the shop's face-pay config (its merchant id, stubs/server) and asks the face
     * service, which this machine lacks (the Zoloz stand-in answers code 1004).
     */
    @Test
    public void facePayFetchesTheShopsConfigAndAsksTheFaceService() throws Exception {
        SignedInShop.signIn();
        AppSettings.appName = "elc";
        DatabaseProvider.getDatabase().execSQL("INSERT OR REPLACE INTO userFixedPayMethod(userId, uid, code, name, enable, orderNum) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{RamState.user.getId(), -1051, -1051, "pospalopenpay.支付宝刷脸.alipayfacepay", 1, 2});
        RamState.reloadPayMethods();
        Activity pay = payScreenOf(kioskCheckingOutWater());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.face_pay_ll).getVisibility());
        DeviceUtil.resetClickTime();
        pay.findViewById(R.id.face_pay_ll).performClick();
        Launch.idle(3);
        assertEquals("抱歉未支付成功  code = 1004",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
        assertTrue(!pay.isFinishing());
    }
}
