package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.checkout.sale.SellingManager;
import app.data.dao.EmployeeRoleCashAuthDao;
import cn.garravan.valririo.sync.entity.SyncEmployeeRoleCashAuth;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wholesale main screen after sign-in: the billing tab, the products the first sync brought,
 * a sale order (products picked on the selling tab, a customer, checkout) and a return order that
 * the stub server stores, and the receipts tab listing the orders.
 */
@RunWith(RobolectricTestRunner.class)
public class NewWholesaleMainActivityTest {

    private static final int[] DIGITS = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5,
            R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9};

    /**
     * The main screen turns the process into the wholesale edition; later tests of other screens start plain. The
     * syncs its first focus starts (the cashier's role and print settings saved, each synced back) end first.
     */
    @After
    public void leaveWholesale() {
        SignedInShop.waitForSyncs();
        AppSettings.sensorEnabled = false;
    }

    @Test
    public void opensOnBillingAndListsTheSyncedProducts() throws Exception {
        Activity main = openMain();
        assertTrue(Launch.texts(main).toString(), Launch.texts(main).contains("散客"));
        main.findViewById(R.id.select_product_btn).performClick();
        Launch.idle(1);
        assertTrue(Launch.texts(main).toString(), Launch.texts(main).contains("农夫山泉矿泉水550ml"));
    }

    @Test
    public void billingSendsTheOrderToTheServerAndClearsTheCart() throws Exception {
        Activity main = openMain();
        main.findViewById(R.id.select_product_btn).performClick();
        Launch.idle(1);
        pick(main, 1, "2"); // 可口可乐330ml x 2 at 3.00
        main.findViewById(R.id.cart_btn).performClick();
        Activity cart = Launch.launch(started(main));
        assertEquals("6", ((TextView) cart.findViewById(R.id.totalAmountTv)).getText().toString()); // the sale's total
        cart.findViewById(R.id.customerLl).performClick();
        Intent pickCustomer = started(cart);
        Activity picker = Launch.launch(pickCustomer);
        RecyclerView customers = picker.findViewById(R.id.customerRv);
        layout(picker);
        customers.findViewHolderForAdapterPosition(1).itemView.performClick(); // 李记便利店
        ShadowActivity shadowPicker = shadowOf(picker);
        shadowOf(cart).receiveResult(pickCustomer, shadowPicker.getResultCode(), shadowPicker.getResultIntent());
        assertEquals("李记便利店", ((TextView) cart.findViewById(R.id.customerTv)).getText().toString());
        pay(cart);
        assertTrue(RamState.sessionData.saleData.productList.isEmpty());
        String orders = SignedInShop.stub("zdwlapi/OrderOrTicketZdwlApi/queryProductOrderOrTicketByCondition",
                "{\"queryType\":1,\"customerUid\":1001}");
        assertTrue(orders, orders.contains("\"productName\":\"可口可乐330ml\",\"productQuantity\":2")
                && orders.contains("\"totalAmount\":6"));
    }

    @Test
    public void anEmptyCartOpensNoCart() throws Exception {
        Activity main = openMain();
        main.findViewById(R.id.cart_btn).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The billing tab's menu opens the drawer; back then closes it and the app stays on the main screen. */
    @Test
    public void backClosesTheOpenDrawer() throws Exception {
        Activity main = openMain();
        layout(main);
        main.findViewById(R.id.menu_iv).performClick();
        androidx.drawerlayout.widget.DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        frames(main);
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
        main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        frames(main);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(!drawer.isDrawerOpen(android.view.Gravity.START));
    }

    /** Draws the screen for a second of frames, so a sliding drawer settles as on a device. */
    static void frames(Activity screen) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            layout(screen);
            screen.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void aNegativeQuantityIsStoredAsAReturnOrder() throws Exception {
        Activity main = openMain();
        main.findViewById(R.id.select_product_btn).performClick();
        Launch.idle(1);
        pick(main, 2, "-1"); // 旺旺雪饼84g taken back, 5.50
        main.findViewById(R.id.settle_btn).performClick();
        pay(Launch.launch(started(main)));
        String returns = SignedInShop.stub("zdwlapi/OrderOrTicketZdwlApi/queryProductOrderOrTicketByCondition",
                "{\"queryType\":4}");
        assertTrue(returns, returns.contains("\"productName\":\"旺旺雪饼84g\",\"productQuantity\":-1"));
    }

    @Test
    public void aSaleAndAReturnMoveTheTillsStockAsTheServers() throws Exception {
        Activity main = openMain();
        main.findViewById(R.id.select_product_btn).performClick();
        Launch.idle(1);
        pick(main, 0, "30"); // 农夫山泉矿泉水550ml sold
        main.findViewById(R.id.settle_btn).performClick();
        pay(Launch.launch(started(main)));
        pick(main, 2, "-4"); // 旺旺雪饼84g taken back
        main.findViewById(R.id.settle_btn).performClick();
        pay(Launch.launch(started(main)));
        String server = SignedInShop.stub("auth/pad/products/get/stock/", "{}");
        for (long uid : new long[]{200001, 200003}) {
            String till = ProductDao.getInstance().getStock(uid).stripTrailingZeros().toPlainString();
            assertTrue(uid + " on the till " + till + ", " + server,
                    server.contains("\"productUid\":" + uid + ",\"stock\":" + till + "}"));
        }
    }

    @Test
    public void theReceiptsTabListsTheOrdersMade() throws Exception {
        Activity main = openMain();
        // a sale with the fields the checkout (WholesaleCheckoutActivity.submitOrder) sends: 2 x 5.50
        SignedInShop.stub("zdwlapi/OrderOrTicketZdwlApi/createProductOrderOrTicket", "{\"isDraft\":0,\"customerUid\":1002,"
                + "\"originalPrice\":11,\"totalAmount\":11,\"receivedAmount\":5,\"discount\":0,\"paymentMethod\":\"现金\",\"jobNumber\":\"1001\",\"comment\":\"\",\"productOrderItemList\":"
                + "[{\"productUid\":200003,\"productName\":\"旺旺雪饼84g\",\"productQuantity\":2,\"productSellPrice\":5.5,\"shopSellPrice\":5.5,\"productTotalAmount\":11}]}");
        main.findViewById(R.id.nav_receipts).performClick();
        Launch.idle(2);
        main.findViewById(R.id.contentFl).findViewById(R.id.saleBtn).performClick();
        Launch.idle(2);
        layout(main);
        List<String> texts = Launch.texts(main);
        assertTrue(texts.toString(), texts.contains("陈氏超市") && texts.contains("11"));

        // the newest receipt opens to its bill: the customer's name and phone, the order's items from the server
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, "陈氏超市", android.view.View.FIND_VIEWS_WITH_TEXT);
        android.view.View row = found.get(0);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();
        Activity bill = Launch.launch(started(main));
        bill.onWindowFocusChanged(true);
        Launch.idle(2);
        assertTrue(Launch.texts(bill).toString(), Launch.texts(bill).contains("旺旺雪饼84g"));
        assertTrue(Launch.texts(bill).toString(), Launch.texts(bill).containsAll(java.util.Arrays.asList("客户名称：陈氏超市", "客户电话：13711110002")));

        // the bill in the scroll view is drawn into the share image, which goes back to the receipts
        for (int i = 0; i < 5 && !bill.isFinishing(); i++) {
            Launch.idle(1);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(bill).getResultCode());
        java.io.File image = new java.io.File(shadowOf(bill).getResultIntent().getStringExtra("imagePath"));
        assertTrue(image.getPath(), image.length() > 0);
        found.clear();
        bill.findViewById(R.id.template_sv).findViewsWithText(found, "客户名称：陈氏超市", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.size() == 1 && found.get(0).getHeight() > 0);
        // the row's unit price and the footer's total, as the order was sent
        assertTrue(Launch.texts(bill).toString(), Launch.texts(bill).containsAll(java.util.Arrays.asList("5.5", "合计：11", "优惠金额：0")));
    }

    @Test
    public void thePurchasesTabListsEachPurchaseOnceAfterItIsShownAgain() throws Exception {
        Activity main = openMain();
        grant("sale");
        for (int i = 0; i < 21; i++) { // recorded only (status 0): more than one page of 20
            SignedInShop.stub("zdwlapi/ProductPurchaseZdwlApi/createProductPurchaseOrStockFlow", "{\"supplierUid\":2001,\"status\":0,"
                    + "\"totalAmount\":3.5,\"receivedAmount\":0,\"totalQuantity\":1,\"payMethod\":\"现金\",\"productPurchaseRecordList\":"
                    + "[{\"productUid\":200003,\"productUnitUid\":301,\"purchasePrice\":3.5,\"quantity\":1,\"sellPrice\":5.5}]}");
        }
        String all = SignedInShop.stub("zdwlapi/ProductPurchaseZdwlApi/queryProductPurchase", "{\"pageSize\":1,\"curPage\":1}");
        java.util.regex.Matcher total = java.util.regex.Pattern.compile("\"totalSize\":(\\d+)").matcher(all);
        assertTrue(all, total.find());
        main.findViewById(R.id.nav_receipts).performClick();
        Launch.idle(2);
        main.findViewById(R.id.purchaseBtn).performClick();
        Launch.idle(2);
        layout(main);
        RecyclerView purchases = (RecyclerView) ((android.app.Fragment) main.getFragmentManager()
                .findFragmentByTag(cn.valririo.www.android_phone_pos.fragment.MainReceiptFragment.class.getName()))
                .getChildFragmentManager().findFragmentByTag(cn.valririo.www.android_phone_pos.fragment.WholesalePurchaseTabFragment.class.getName())
                .getChildFragmentManager().findFragmentByTag(cn.valririo.www.android_phone_pos.fragment.WholesalePurchaseReceiptFragment.class.getName())
                .getView().findViewById(R.id.receiptRv);
        assertEquals(21, purchases.getAdapter().getItemCount()); // page 1 and the load-more footer
        purchases.scrollToPosition(20); // the footer asks for page 2
        layout(main);
        Launch.idle(2);
        layout(main);
        assertEquals(Integer.parseInt(total.group(1)) + 1, purchases.getAdapter().getItemCount());

        main.findViewById(R.id.webBtn).performClick();
        Launch.idle(2);
        main.findViewById(R.id.purchaseBtn).performClick(); // shown again: the list reloads
        Launch.idle(2);
        layout(main);
        int rows = purchases.getAdapter().getItemCount() - 1;
        assertTrue(rows + " rows for " + total.group(1) + " purchases", rows <= Integer.parseInt(total.group(1)));
    }

    static Activity openMain() throws Exception {
        SignedInShop.signIn();
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), NewWholesaleMainActivity.class));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start itself opened
        }
        return main;
    }

    /** Gives the signed-in cashier's role these permissions, as the role's auth rows hold them. */
    static void grant(String... keys) {
        for (int i = 0; i < keys.length; i++) {
            SyncEmployeeRoleCashAuth auth = new SyncEmployeeRoleCashAuth();
            auth.setUid(100 + i);
            auth.setUserId(1001);
            auth.setEmployeeRoleUid(RamState.cashierData.getLoginCashier().getRoleUid());
            auth.setCashAuthKey(keys[i]);
            EmployeeRoleCashAuthDao.getInstance().insert(auth);
        }
    }

    /**
     * On a selling page (the main screen's or a purchase's): opens the product at row, types qty on
     * the screen's number keyboard and confirms with the screen's OK.
     */
    static void pick(Activity main, int row, String qty) throws Exception {
        ListView products = main.findViewById(R.id.product_ls);
        products.performItemClick(products.getChildAt(row), row, products.getItemIdAtPosition(row));
        Activity select = Launch.launch(started(main));
        for (char c : qty.toCharArray()) {
            select.findViewById(c == '-' ? R.id.num_sub : DIGITS[c - '0']).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // the keys take one tap a frame (ButterKnife's debouncer)
        }
        select.findViewById(R.id.okBtn).performClick();
        Launch.idle(1);
        for (int i = 0; i < 60 && SellingManager.recalculating; i++) { // the cart's rows come from a worker thread's calculation
            Launch.idle(1);
        }
    }

    /** The cart's pay button, then the checkout's confirm: done when the checkout closes. */
    static void pay(Activity cart) throws Exception {
        cart.findViewById(R.id.payBtn).performClick();
        Activity checkout = Launch.launch(started(cart));
        checkout.findViewById(R.id.inStockBtn).performClick();
        for (int i = 0; i < 60 && !checkout.isFinishing(); i++) {
            Launch.idle(1);
        }
        assertTrue("checkout not done: " + ShadowToast.getTextOfLatestToast(), checkout.isFinishing());
    }

    /** Lays the screen out at a phone's size, as drawing it would (lists then bind their rows). */
    static void layout(Activity screen) {
        android.view.View root = screen.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    static Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started from " + from.getClass().getSimpleName() + ": " + ShadowToast.getTextOfLatestToast(), next != null);
        return next;
    }
}
