/*
 * Tests the retail sale screen. setUp signs in, launches MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, empties the screen's queued starts and resets the click time; every
 * test then works on that main field. The helpers texts, row and tapProduct read and tap
 * product-list rows by their visible text. next launches the screen an activity asked for, and
 * menu opens the title-bar menu, taps an entry by its string and hands the menu's result back. The
 * tests cover the listed products, cart totals, keyboard scanning, current prices, master-account
 * refusal, checkout with and without front-desk rights, and several menu entries down to product
 * edits synced to the stub server.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;

import java.util.List;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivityTest;
import cn.valririo.www.android_phone_pos.activity.history.HistoryOrderListActivity;
import cn.valririo.www.android_phone_pos.activity.produce.ProduceMainActivity;
import cn.valririo.www.android_phone_pos.activity.setting.FunActivity;
import cn.valririo.www.android_phone_pos.activity.setting.FunListActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.data.dao.CashierDao;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.DatabaseProvider;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.vo.SdkCashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The retail sale screen, opened as the cashier sign-in opens it, on the products stubs/server syncs.
 * The stub server's account demo is a master account, which may not sell (masterAccountCannotSell);
 * the sale tests sell as a shop account that is not one.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reassigned in setUp before each test; the helpers below read the product list and menu
     * through it.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        SignedInShop.signIn();
        // AccountLoginQuickActivity.enterMainScreen, when no screen takes the edition's entry action
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        main = Launch.launch(intent);
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // drops what the sign-in started
        }
        // the last click time of an earlier test in this JVM lies ahead of this test's clock
        app.util.DeviceUtil.resetClickTime();
    }

    /**
     * Collects texts depth-first: a TextView's own text, then each child's texts in order. A view
     * that is neither a TextView nor a ViewGroup yields an empty list.
     */
    static List<String> texts(View view) {
        List<String> out = new java.util.ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /**
     * Builds a fresh row view from the adapter, with a throwaway FrameLayout as parent, so a row
     * can be read whether or not the list has laid it out.
     */
    private List<String> row(int position) {
        ListView list = main.findViewById(R.id.product_ls);
        return texts(list.getAdapter().getView(position, null, new FrameLayout(main)));
    }

    /**
     * Taps the first row that has a text exactly equal to name, using the adapter's id for that
     * row, then idles one round; if no row matches, it throws AssertionError.
     */
    private void tapProduct(String name) {
        ListView list = main.findViewById(R.id.product_ls);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(i).contains(name)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                Launch.idle(1);
                return;
            }
        }
        throw new AssertionError(name + " is not in the product list");
    }

    /** Starts the screen that the given one asked for, as Android would. */
    static Activity next(Activity from) throws Exception {
        // Peeks rather than takes, so the request stays queued and a later
        // getNextStartedActivityForResult on the same activity still returns it, as menu relies
        // on.
        return Launch.launch(shadowOf(from).peekNextStartedActivityForResult().intent);
    }

    @Test
    public void showsSyncedCategoriesAndProducts() {
        assertTrue(Launch.texts(main).containsAll(List.of("饮料", "零食", "日用品")));
        assertTrue(row(0).contains("农夫山泉矿泉水550ml"));
        assertTrue(row(1).contains("可口可乐330ml"));
    }

    @Test
    public void tappedProductsGoIntoCartWithTheirTotal() {
        RamState.account.setIsMaster(false);
        tapProduct("可口可乐330ml");
        tapProduct("可口可乐330ml");
        tapProduct("农夫山泉矿泉水550ml");

        // The two colas merge into one row, giving two rows. The amount 8 is 2 × 3 for the colas
        // plus 2 for the water, and the quantity is 3.
        assertEquals(2, RamState.sessionData.saleData.productList.size());
        assertEquals("8", ((TextView) main.findViewById(R.id.quick_amount_tv)).getText().toString());
        assertEquals("3", ((TextView) main.findViewById(R.id.quick_qty_tv)).getText().toString());
    }

    @Test
    public void scannedBarcodeGoesIntoCart() {
        RamState.account.setIsMaster(false);
        for (char c : "6928804011142\n".toCharArray()) {
            // Digit keycodes are consecutive, so '6' maps to KEYCODE_0 + 6, which is KEYCODE_6;
            // the trailing newline becomes ENTER, which ends the code. Both down and up events are
            // sent for each key.
            int key = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        Launch.idle(1);

        assertEquals("可口可乐330ml", RamState.sessionData.saleData.productList.get(0).getSdkProduct().getName());
        assertEquals("3", ((TextView) main.findViewById(R.id.quick_amount_tv)).getText().toString());
    }

    @Test
    public void countOfARowTakesOneOff() {
        RamState.account.setIsMaster(false);
        tapProduct("可口可乐330ml");
        tapProduct("可口可乐330ml");
        ListView list = main.findViewById(R.id.product_ls);
        // Row 1 is the cola row. Tapping its count takes one off: quantity 2 → 1 and amount 6 → 3.
        list.getAdapter().getView(1, null, new FrameLayout(main)).findViewById(R.id.cnt).performClick();
        Launch.idle(1);

        assertEquals("1", ((TextView) main.findViewById(R.id.quick_qty_tv)).getText().toString());
        assertEquals("3", ((TextView) main.findViewById(R.id.quick_amount_tv)).getText().toString());
    }

    /** A product with the current-price attribute asks its price (CurrentPriceActivity) and is sold at it. */
    @Test
    public void currentPriceProductIsSoldAtTheTypedPrice() throws Exception {
        // Gives the attribute priceChanging/isCurrent = 1 uid 900001, and the mapping below ties
        // it to product 200002, the cola tapped below.
        DatabaseProvider.getDatabase().execSQL("INSERT INTO productAttr(uid, attributeGroup, attributeName, attributeValue) VALUES (?, ?, ?, ?)",
                new Object[]{900001, "priceChanging", "isCurrent", "1"});
        DatabaseProvider.getDatabase().execSQL("INSERT INTO productAttr_mapping(productAttributeUid, productUid) VALUES (?, ?)",
                new Object[]{900001, 200002});
        RamState.account.setIsMaster(false);
        tapProduct("可口可乐330ml");
        // CurrentPriceActivity runs outside the sale screen, so its typed price is returned by
        // hand through receiveResult.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        Activity price = Launch.launch(asked.intent);
        ((TextView) price.findViewById(R.id.current_price_et)).setText("2.5");
        price.findViewById(R.id.ok_btn).performClick();
        shadowOf(main).receiveResult(asked.intent, shadowOf(price).getResultCode(), shadowOf(price).getResultIntent());
        Launch.idle(1);

        // The amount is the typed 2.5, not the cola's usual 3.
        assertEquals("2.5", ((TextView) main.findViewById(R.id.quick_amount_tv)).getText().toString());
    }

    @Test
    public void masterAccountCannotSell() {
        RamState.account.setIsMaster(true);
        tapProduct("可口可乐330ml");

        assertTrue(RamState.sessionData.saleData.productList.isEmpty());
        // The toast uses a custom view, so its message is read from R.id.msg instead of the
        // toast's plain text.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.msg);
        assertEquals(main.getString(R.string.manager_account_can_not_sale), toast.getText().toString());
    }

    @Test
    public void checkoutButtonOpensCheckout() throws Exception {
        RamState.account.setIsMaster(false);
        tapProduct("可口可乐330ml");
        main.findViewById(R.id.checkout_tv).performClick();
        Launch.idle(1);

        assertEquals(CheckoutNewActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aCashierWithoutFrontDeskRightsChecksOutOnAManagersAuthorisation() throws Exception {
        // Manager 10002 holds the front-desk right (authFrontend 1) while the signed-in cashier's
        // right is set to 0. Checkout then shows an authorisation dialog, and the manager's job
        // number and password let it open CheckoutNewActivity.
        SdkCashier manager = new SdkCashier(10002);
        manager.setJobNumber("1002");
        manager.setPassword("654321");
        manager.setEnable(1);
        manager.setAuthFrontend(1);
        CashierDao.getInstance().insert(manager);
        RamState.account.setIsMaster(false);
        RamState.cashierData.getLoginCashier().setAuthFrontend(0);
        tapProduct("可口可乐330ml");
        main.findViewById(R.id.checkout_tv).performClick();
        Launch.idle(1);
        Dialog auth = Launch.dialogInFront(main);
        ((TextView) auth.findViewById(R.id.job_number_tv)).setText("1002");
        ((TextView) auth.findViewById(R.id.password_tv)).setText("654321");
        auth.findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);

        assertEquals(CheckoutNewActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Opens the menu from the title bar, taps the entry and hands its answer back to the sale screen. */
    private void menu(int entry) throws Exception {
        // next(main) only peeks at the menu request, so the call at 593 still returns the same
        // request, whose intent receiveResult needs.
        main.findViewById(R.id.left_iv).performClick();
        Activity menu = next(main);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        GridView grid = menu.findViewById(R.id.menu_gv);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Entries are matched by comparing the adapter item with the entry's string. If none
            // matches, nothing is tapped and the finishing assertion fails.
            if (main.getString(entry).equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
                break;
            }
        }
        assertTrue(menu.isFinishing());
        shadowOf(main).receiveResult(asked.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
    }

    @Test
    public void menuEntryStartsItsScreen() throws Exception {
        menu(R.string.menu_ticket_history);

        assertEquals(HistoryOrderListActivity.class, next(main).getClass());
    }

    /** 库存查询 of the menu (1001 holds its right, 1369619075620456481) lists a product's stock. */
    @Test
    public void stockSearchOfTheMenuListsTheStock() throws Exception {
        menu(R.string.menu_stock_search);
        // The result row is checked against the stock_search_row format filled with the cola's
        // name, barcode and stock 120.
        Activity search = next(main);
        ((TextView) search.findViewById(R.id.keyword_et)).setText("kkkl");
        search.findViewById(R.id.search_btn).performClick();

        assertEquals(main.getString(R.string.stock_search_row, "可口可乐330ml", "6928804011142", "120"),
                ((ListView) search.findViewById(R.id.result_ls)).getAdapter().getItem(0));
    }

    /** 商品退货 of the menu (1001 holds its right, 1382324675028800625): the cola taken back in cash is saved as a refund ticket. */
    @Test
    public void productReturnOfTheMenuRefundsInCash() throws Exception {
        RamState.account.setIsMaster(false);
        // After the return entry, the sale runs the usual way: tap the product, check out, close
        // the pay guide, pay in cash.
        menu(R.string.menu_product_back);
        tapProduct("可口可乐330ml");
        main.findViewById(R.id.checkout_tv).performClick();
        Launch.idle(1);
        Activity checkout = next(main);
        Launch.closePayGuide(checkout);
        Launch.idle(2);
        CheckoutNewActivityTest.paidInCash(checkout);

        // Compared by absolute value and with compareTo, so the stored sign and scale do not
        // matter; for example, "-3.00" equals 3.
        Cursor c = DatabaseProvider.getDatabase().rawQuery("SELECT totalAmount FROM ticket WHERE refund=1", null);
        assertTrue(c.moveToFirst());
        assertEquals(0, new BigDecimal("3").compareTo(new BigDecimal(c.getString(0)).abs()));
        c.close();
    }

    @Test
    public void functionSettingsOpenFromTheMenu() throws Exception {
        menu(R.string.menu_setting);
        Activity settings = next(main);
        assertEquals(SettingActivity.class, settings.getClass());
        ((ListView) settings.findViewById(R.id.menu_ls)).performItemClick(null, 3, 3);
        Activity fun = next(settings);
        assertEquals(FunActivity.class, fun.getClass());

        fun.findViewById(R.id.fun_ll).performClick();
        assertEquals(FunListActivity.class, next(fun).getClass());
    }
    @Test
    public void produceOfTheMenuOpensProduction() throws Exception {
        menu(R.string.menu_produce);

        assertEquals(ProduceMainActivity.class, next(main).getClass());
    }

    @Test
    public void theMenuOffersNoRequestOfGoods() throws Exception {
        // no screen of the sale screen makes a request of goods (要货申请), so the menu does not offer one
        main.findViewById(R.id.left_iv).performClick();
        // Entry labels are read from the rendered cells rather than the adapter items, so the
        // check sees what the grid shows.
        GridView grid = next(main).findViewById(R.id.menu_gv);
        List<String> entries = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            entries.addAll(texts(grid.getAdapter().getView(i, null, grid)));
        }
        assertTrue(entries.toString(), entries.contains(main.getString(R.string.menu_ticket_history)));
        assertFalse(entries.toString(), entries.contains(main.getString(R.string.menu_product_request)));
    }

    @Test
    public void productEditOfTheMenuChangesThePriceOfAProductOfTheChosenCategory() throws Exception {
        // the menu's 商品修改 (menu 29, once its right is checked) -> category 日用品 -> 心相印, 12.9 -> 13.5
        main.findViewById(R.id.left_iv).performClick();
        // Skips tapping the menu by handing the sale screen RESULT_OK with menu 29, as if entry 29
        // had been chosen.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("menu", 29));
        Activity categories = next(main);
        ((ListView) categories.findViewById(R.id.ctg_ls)).performItemClick(null, 3, 3);
        Activity products = Launch.follow(categories, 1);
        RecyclerView rows = products.findViewById(R.id.productRv);
        // Only laid-out rows are children of the RecyclerView; each one that holds the text
        // 心相印抽纸3包 is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Launch.withText(rows.getChildAt(i), "心相印抽纸3包") != null) {
                rows.getChildAt(i).performClick();
            }
        }
        Activity edit = Launch.follow(products, 1);
        ((TextView) edit.findViewById(R.id.sellPriceEt)).setText("13.5");
        edit.findViewById(R.id.right_tv).performClick();
        Launch.idle(3);
        // Taps the fun3_btn of the dialog in front, after the save has had three idle rounds.
        Launch.dialogInFront(edit).findViewById(R.id.fun3_btn).performClick();
        Launch.idle(1);

        // The new price must show in both places: in the stub server's SyncProduct entities and in
        // the local product 200005.
        String shop = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SyncProduct\"}");
        assertTrue(shop.contains("\"sellPrice\":13.5"));
        assertEquals(0, new BigDecimal("13.5").compareTo(ProductDao.getInstance().findByUid(200005L).getSellPrice()));
        // the edit done, its list and the category choice close
        shadowOf(products).receiveResult(shadowOf(products).getNextStartedActivityForResult().intent,
                shadowOf(edit).getResultCode(), null);
        // Results are passed back in order, the edit's to the product list and the list's to the
        // category choice, after which the category choice finishes.
        shadowOf(categories).receiveResult(shadowOf(categories).getNextStartedActivityForResult().intent,
                shadowOf(products).getResultCode(), null);
        assertTrue(categories.isFinishing());
    }
}
