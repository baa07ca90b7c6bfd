/*
 * Covers holding a sale on the sale screen and taking it back, in two modes. With the synced
 * restaurant areas cleared, 挂单 asks for a mark number and 取单 shows a grid of marks. With the areas
 * left in place, 挂单 opens a table grid and a commit screen, and 取单 lists the held tables with
 * their amounts. Each test signs in, turns the account into a non-master one, and adds products
 * from the first rows of the product list. Every started-for-result answer is passed back to its
 * caller with receiveResult, innermost screen first. DeviceUtil.resetClickTime is called ahead of
 * clicks that follow an earlier click closely.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivityTest;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.HangReceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HangGetActivityTest {

    /** The sale screen: a product in the cart, hang it under mark 8, then get hang orders: 8 is listed and opens. */
    @Test
    public void hungOrderIsListedForPickUpAndOpens() throws Exception {
        SignedInShop.signIn();
        // sells as a shop account: a master account may not sell (masterAccountCannotSell)
        RamState.account.setIsMaster(false);
        RamState.restaurantAreas.clear(); // hangs under mark numbers, as a shop without the synced tables does
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        DeviceUtil.resetClickTime();
        ListView products = main.findViewById(R.id.product_ls);
        // Row 0 is clicked with a null view and the adapter's own item id for that row, which adds
        // the first product to the cart.
        products.performItemClick(null, 0, products.getAdapter().getItemId(0));
        Launch.idle(1);

        main.findViewById(R.id.hang_tv).performClick();
        Intent markNo = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity popup = Launch.launch(markNo);
        // The mark is entered on the popup's keypad as the single digit 8.
        popup.findViewById(R.id.num_8).performClick();
        popup.findViewById(R.id.ok_btn).performClick();
        // The sale screen hangs the cart only when the popup's result reaches it here.
        shadowOf(main).receiveResult(markNo, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        Launch.idle(2);
        // An empty product list shows that the sale was held and the cart cleared.
        assertEquals(0, RamState.sessionData.saleData.productList.size());

        main.findViewById(R.id.hang_get_iv).performClick();
        Activity get = Launch.launch(shadowOf(main).getNextStartedActivityForResult().intent);
        get.onWindowFocusChanged(true);
        Launch.idle(1);
        GridView marks = get.findViewById(R.id.mark_no_gv);
        // Exactly one mark is expected, as this test holds a single sale.
        assertEquals(1, marks.getAdapter().getCount());
        View mark = marks.getAdapter().getView(0, null, marks);
        // Each cell of the grid is itself a TextView showing the mark.
        assertEquals("8", ((TextView) mark).getText().toString());

        marks.performItemClick(mark, 0, 0);
        Intent open = shadowOf(get).getNextStartedActivity();
        assertEquals(HangOrderDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail receives the held receipt under the extra hangTable, and its first product
        // must be the one added from row 0.
        HangReceipt picked = (HangReceipt) open.getSerializableExtra("hangTable");
        assertEquals("农夫山泉矿泉水550ml", picked.getProducts().get(0).getSdkProduct().getName());
        assertTrue(Launch.launch(open) instanceof HangOrderDetailActivity);
    }

    /**
     * With the shop's tables as synced (大厅: T1, T2), 挂单 opens the tables: the order held on T1 is
     * listed on 取单 with its amount, taken back (订单结账 on its detail) and paid in cash on the new
     * checkout, and is then no longer held: 取单 lists no table.
     */
    @Test
    public void aHeldOrderTakenBackAndPaidIsGoneFromPickUp() throws Exception {
        // The restaurant areas are not cleared here, so 挂单 opens the synced tables instead of the
        // mark popup.
        SignedInShop.signIn();
        RamState.account.setIsMaster(false);
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        DeviceUtil.resetClickTime();
        ListView products = main.findViewById(R.id.product_ls);
        products.performItemClick(null, 0, products.getAdapter().getItemId(0));
        Launch.idle(1);
        main.findViewById(R.id.hang_tv).performClick();
        Intent hanging = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity tables = Launch.launch(hanging);
        GridView tableGv = tables.findViewById(R.id.table_gv);
        int t1 = 0;
        // The position of T1 is found by its name in the adapter, since the grid's order follows
        // the synced tables.
        while (!"T1".equals(tableGv.getAdapter().getItem(t1))) {
            t1++;
        }
        tableGv.performItemClick(null, t1, t1);
        tables.findViewById(R.id.ok_btn).performClick();
        Intent committing = shadowOf(tables).getNextStartedActivityForResult().intent;
        Activity commit = Launch.launch(committing);
        commit.findViewById(R.id.ok_btn).performClick();
        // Results go back in stacking order: the commit screen's to the tables screen, then the
        // tables screen's to the sale screen.
        shadowOf(tables).receiveResult(committing, shadowOf(commit).getResultCode(), shadowOf(commit).getResultIntent());
        shadowOf(main).receiveResult(hanging, shadowOf(tables).getResultCode(), shadowOf(tables).getResultIntent());
        Launch.idle(2);
        // The cart is empty once the order is held on T1.
        assertEquals(0, RamState.sessionData.saleData.productList.size());

        DeviceUtil.resetClickTime();
        main.findViewById(R.id.hang_get_iv).performClick();
        Intent getting = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity get = Launch.launch(getting);
        ListView held = get.findViewById(R.id.table_ls);
        // A held table is listed as its name, four spaces, the currency symbol and the amount; 2
        // is expected for the one product held.
        assertEquals("T1    " + AppConstants.currencySymbol + "2", held.getAdapter().getItem(0));
        held.performItemClick(null, 0, 0);
        Intent opening = shadowOf(get).getNextStartedActivityForResult().intent;
        Activity detail = Launch.launch(opening);
        // 订单结账 on the detail returns a result that is passed back through 取单 to the sale screen,
        // putting the held items back in the cart.
        detail.findViewById(R.id.checkout_btn).performClick();
        Launch.idle(1);
        shadowOf(get).receiveResult(opening, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shadowOf(main).receiveResult(getting, shadowOf(get).getResultCode(), shadowOf(get).getResultIntent());
        Launch.idle(2);
        // back on the sale screen with its items, 结账, paid in cash
        Activity checkout = CheckoutNewActivityTest.checkoutOf(main);
        DeviceUtil.resetClickTime();
        ((View) Launch.withText(checkout.getWindow().getDecorView(), "现金").getParent()).performClick();
        Launch.idle(2);
        Intent input = shadowOf(checkout).getNextStartedActivity();
        Activity pay = Launch.launch(input);
        // The cash screen's OK takes the amount it shows, and its result is passed back to the
        // checkout on the next line.
        pay.findViewById(R.id.ok_btn).performClick();
        shadowOf(checkout).receiveResult(input, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Launch.idle(2);
        // finish_btn completes the sale once the cash result has been received.
        checkout.findViewById(R.id.finish_btn).performClick();
        Launch.idle(3);
        assertTrue(checkout.isFinishing());

        // A new 取单 screen is launched straight from an intent to read the held tables again; none
        // may remain after payment.
        Activity again = Launch.launch(new Intent(main, HangTableGetActivity.class));
        Launch.idle(1);
        assertEquals(0, ((ListView) again.findViewById(R.id.table_ls)).getAdapter().getCount());
    }

    /** With the shop's tables, two products held on T1: 删除 on one of them on its detail leaves the other alone listed. */
    @Test
    public void aProductDeletedFromAnOrderHeldOnATableLeavesItsDetail() throws Exception {
        SignedInShop.signIn();
        RamState.account.setIsMaster(false);
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ListView products = main.findViewById(R.id.product_ls);
        // Rows 0 and 1 are clicked in turn, with the click time reset before each, so two products
        // are held on T1.
        for (int i = 0; i < 2; i++) {
            DeviceUtil.resetClickTime();
            products.performItemClick(null, i, products.getAdapter().getItemId(i));
            Launch.idle(1);
        }
        main.findViewById(R.id.hang_tv).performClick();
        Intent hanging = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity tables = Launch.launch(hanging);
        GridView tableGv = tables.findViewById(R.id.table_gv);
        int t1 = 0;
        while (!"T1".equals(tableGv.getAdapter().getItem(t1))) {
            t1++;
        }
        tableGv.performItemClick(null, t1, t1);
        tables.findViewById(R.id.ok_btn).performClick();
        Intent committing = shadowOf(tables).getNextStartedActivityForResult().intent;
        Activity commit = Launch.launch(committing);
        commit.findViewById(R.id.ok_btn).performClick();
        shadowOf(tables).receiveResult(committing, shadowOf(commit).getResultCode(), shadowOf(commit).getResultIntent());
        shadowOf(main).receiveResult(hanging, shadowOf(tables).getResultCode(), shadowOf(tables).getResultIntent());
        Launch.idle(2);

        DeviceUtil.resetClickTime();
        main.findViewById(R.id.hang_get_iv).performClick();
        Activity get = Launch.launch(shadowOf(main).getNextStartedActivityForResult().intent);
        ((ListView) get.findViewById(R.id.table_ls)).performItemClick(null, 0, 0);
        Activity detail = Launch.launch(shadowOf(get).getNextStartedActivityForResult().intent);
        // The held order shows as group 0 of an expandable list, with one child per product.
        ExpandableListView lines = detail.findViewById(R.id.history_order_els);
        assertEquals(2, lines.getExpandableListAdapter().getChildrenCount(0));
        // getPackedPositionForChild(0, 1) names the second product, and getFlatListPosition turns
        // it into the position performItemClick expects.
        lines.performItemClick(null, lines.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        Intent operating = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity operate = Launch.launch(operating);
        // 删除 is pressed on the product's operate screen, and its result is passed back so that the
        // detail applies it.
        operate.findViewById(R.id.delete_btn).performClick();
        shadowOf(detail).receiveResult(operating, shadowOf(operate).getResultCode(), shadowOf(operate).getResultIntent());
        Launch.idle(2);

        // The same list object is checked again, so the detail must refresh its adapter in place.
        assertEquals(1, lines.getExpandableListAdapter().getChildrenCount(0));

        // the last product deleted too: the order is no longer held
        lines.performItemClick(null, lines.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        operating = shadowOf(detail).getNextStartedActivityForResult().intent;
        operate = Launch.launch(operating);
        operate.findViewById(R.id.delete_btn).performClick();
        shadowOf(detail).receiveResult(operating, shadowOf(operate).getResultCode(), shadowOf(operate).getResultIntent());
        Launch.idle(2);
        // A new 取单 screen reads the held tables again and must list none.
        assertEquals(0, ((ListView) Launch.launch(new Intent(main, HangTableGetActivity.class)).findViewById(R.id.table_ls)).getAdapter().getCount());
    }
}
