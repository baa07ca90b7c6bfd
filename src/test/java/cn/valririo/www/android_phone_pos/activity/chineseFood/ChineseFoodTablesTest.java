/*
 * Exercises restaurant table flows against the host that the sale screen links to: booking,
 * revoking, ordering, adding and urging dishes, paying in cash, clearing, self-service orders, the
 * cashier's table charge, open-table products and kitchen printing. Before each test an area with
 * tables A1 and A2 is inserted under a uid taken from the clock. The sale screen is then opened
 * and waited on until the host's initial scene arrives, and A1 is tapped into book. Helpers tap a
 * table by uid, order dishes on the take-order screen and read the table's stored TableStatus, and
 * results between screens are handed back by hand with Robolectric's receiveResult.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.data.dao.RestaurantAreaDao;
import app.util.DeviceUtil;
import cn.valririo.www.hostclient.communication.common.NotifyType;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.PendingOrderNotifyEvent;
import com.squareup.otto.Subscribe;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.PendingOrderDao;
import cn.valririo.www.database.TableForCashierDao;
import cn.valririo.www.database.TableStatusDao;
import cn.valririo.www.mo.RestaurantTableForCashier;
import cn.valririo.www.hostclient.objects.DishesStatus;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.TableInStatus;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Restaurant tables (ticket function 6): the retail sale screen shows the tables, whose statuses and
 * orders the host till holds (stubs/server RoutesTables); each table action goes to the host and is
 * stored once it answers. Each test makes its own table, as the host keeps what earlier tests did.
 */
@RunWith(RobolectricTestRunner.class)
public class ChineseFoodTablesTest {

    /**
     * Taken from the clock for each test instance. It serves as the area uid and A1's uid, and
     * plus 1 as A2's uid, so each test's tables differ from those an earlier test left on the
     * host.
     */
    private final long tableUid = System.currentTimeMillis();
    private Activity main;
    private RecyclerView tables;
    private Activity book;
    /**
     * The intent of the last matched table tap, used as the request intent when a table screen's
     * result is handed back to main.
     */
    private Intent tapped;
    /**
     * Adapter position of the last matched table, reused to tap that row directly once its order
     * is paid.
     */
    private int tablePosition;

    /** Signs in, makes an area with two free tables, opens the table list and taps the first (A1). */
    @Before
    public void tapAFreeTable() throws Exception {
        SignedInShop.signIn();
        RamState.account.setIsMaster(false);
        SdkRestaurantArea area = new SdkRestaurantArea();
        area.setUid(tableUid);
        area.setName("大厅");
        SdkRestaurantTable table = new SdkRestaurantTable();
        table.setUid(tableUid);
        table.setName("A1");
        table.setRestaurantAreaUid(tableUid);
        SdkRestaurantTable other = new SdkRestaurantTable();
        other.setUid(tableUid + 1);
        other.setName("A2");
        other.setRestaurantAreaUid(tableUid);
        // List.of is immutable, so the two tables are copied into an ArrayList for the area.
        area.setSdkRestaurantTables(new ArrayList<>(List.of(table, other)));
        RestaurantAreaDao.getInstance().insert(area);
        // RamState.reloadRamData, as after a sync
        RamState.restaurantAreas = RestaurantAreaDao.getInstance().query("areaType is null OR areaType=?", new String[]{"0"});
        AppSettings.ticketFunction = 6;
        // no tables in the cashier's charge (an earlier test may have taken some): the list shows all tables
        TableForCashierDao.getInstance().delete("cashierUid=?", new String[]{RamState.cashierData.getLoginCashier().getUid() + ""});

        // the table list links to the host when it opens; its scene (statuses and orders) comes first
        boolean[] scene = {false};
        // An Otto subscriber that sets scene[0] once a NOTIFY_INIT_SCENE event is posted. A
        // one-element array is used because the anonymous class can capture only effectively final
        // locals, and |= keeps the flag true once set.
        Object sceneListener = new Object() {
            @Subscribe
            public void on(PendingOrderNotifyEvent event) {
                scene[0] |= event.getNotifyType() == NotifyType.NOTIFY_INIT_SCENE;
            }
        };
        BusProvider.getInstance().register(sceneListener);
        main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // At most 10 idle rounds, stopping as soon as the scene has arrived. If it never arrives,
        // setup goes on after the tenth round.
        for (int i = 0; i < 10 && !scene[0]; i++) {
            Launch.idle(1);
        }
        // The listener is unregistered once the wait ends, so it stays on the bus only during
        // setup.
        BusProvider.getInstance().unregister(sceneListener);
        tables = main.findViewById(R.id.table_rv);
        book = tapTable();
    }

    /** Taps the test's table in the table list: the screen it opens. */
    private Activity tapTable() throws Exception {
        return tapTable(tableUid);
    }

    /**
     * Lays the list out, then clicks each row in turn and reads the table carried in the
     * argu_table extra of the screen that row starts. The first row whose table uid matches is
     * recorded in tapped and tablePosition, and only its screen is launched. Each click's intent
     * is taken off Robolectric's queue whether it matches or not. For example, A1 at position 0 is
     * matched on the first click, and if no row matches, an AssertionError is thrown.
     */
    private Activity tapTable(long tableUid) throws Exception {
        layOut();
        for (int i = 0; i < tables.getAdapter().getItemCount(); i++) {
            DeviceUtil.resetClickTime();
            tables.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
            if (((SdkRestaurantTable) next.getSerializableExtra("argu_table")).getUid() == tableUid) {
                tapped = next;
                tablePosition = i;
                return Launch.launch(next);
            }
        }
        throw new AssertionError("the table is not listed");
    }

    private void layOut() {
        // RecyclerView binds view holders during layout, so the list is measured and laid out at
        // 720 by 1000 before findViewHolderForAdapterPosition is used.
        tables.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        tables.layout(0, 0, 720, 1000);
    }

    private TableStatus status() {
        // Null when the table has no stored status, which the tests expect after revoking,
        // clearing or a refused booking; otherwise the first row found.
        List<TableStatus> statuses = TableStatusDao.getInstance().query("tableUid=?", new String[]{tableUid + ""});
        return statuses.isEmpty() ? null : statuses.get(0);
    }

    /** The app shows its toasts in its own view. */
    private static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString();
    }

    private static void waitUntilFinished(Activity screen) {
        // Polls at most 10 idle rounds and returns early once the screen finishes. It asserts
        // nothing, so callers check isFinishing themselves.
        for (int i = 0; i < 10 && !screen.isFinishing(); i++) {
            Launch.idle(1);
        }
    }

    @Test
    public void openingATableBooksItOnTheHost() {
        ((EditText) book.findViewById(R.id.people_cnt_et)).setText("3");
        book.findViewById(R.id.book_btn).performClick();
        waitUntilFinished(book);

        assertTrue(book.isFinishing());
        assertEquals(book.getString(R.string.chinese_food_table_book_success), lastToast());
        assertEquals(TableInStatus.BookedUp, status().getStatus());
        assertEquals(3, status().getPeopleCount());
    }

    @Test
    public void aTableTakenByAScanToOrderStaysTakenWhenStored() {
        ((EditText) book.findViewById(R.id.people_cnt_et)).setText("3");
        book.findViewById(R.id.book_btn).performClick();
        waitUntilFinished(book);
        // the host's status for a table that a customer's scan-to-order took (code 1000)
        TableStatus selfOrdered = status();
        // The stored row is rewritten with SelfOrder through the DAO's replace and read back,
        // checking that this status survives being stored.
        selfOrdered.setStatus(TableInStatus.SelfOrder);
        TableStatusDao.getInstance().replace(selfOrdered);

        assertEquals(TableInStatus.SelfOrder, status().getStatus());
    }

    @Test
    public void anOpenedTableIsRevokedOnTheHostAndIsFreeAgain() throws Exception {
        ((EditText) book.findViewById(R.id.people_cnt_et)).setText("3");
        book.findViewById(R.id.book_btn).performClick();
        waitUntilFinished(book);
        // The booking screen's result goes back to main through tapped, the intent of this very
        // tap, before the table is tapped again.
        shadowOf(main).receiveResult(tapped, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        Launch.idle(1);

        // Tapping the booked table now opens a screen with revoke_btn, and after revoking, the
        // table's status row is expected to be gone.
        Activity opened = tapTable();
        opened.findViewById(R.id.revoke_btn).performClick();
        waitUntilFinished(opened);

        assertTrue(opened.isFinishing());
        assertEquals(opened.getString(R.string.chinese_food_table_revoke_success), lastToast());
        assertEquals(null, status());
    }

    /** Orders the first dish of the list on the take-order screen the given one opens: the dish's uid. */
    private static long orderTheFirstDish(Activity from) throws Exception {
        return orderTheDish(from, 0);
    }

    /** The same with the dish at the given position of the list. */
    private static long orderTheDish(Activity from, int position) throws Exception {
        // The take-order screen is the one `from` started for result. The dish at the given
        // position is clicked, checkout_btn submits, and the screen's result is handed back to
        // `from`.
        Intent taking = shadowOf(from).getNextStartedActivityForResult().intent;
        Activity take = Launch.launch(taking);
        Launch.idle(1);
        ListView dishes = take.findViewById(R.id.product_ls);
        // performItemClick takes the row's id as well as its position. The adapter's id for that
        // position is what the method returns and what the tests compare with an order line's
        // product uid.
        dishes.performItemClick(null, position, dishes.getAdapter().getItemId(position));
        Launch.idle(1);
        DeviceUtil.resetClickTime();
        take.findViewById(R.id.checkout_btn).performClick();
        waitUntilFinished(take);
        assertTrue("not ordered: " + Launch.texts(take), take.isFinishing());
        shadowOf(from).receiveResult(taking, shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
        return dishes.getAdapter().getItemId(position);
    }

    @Test
    public void dishesTakenAtATableBecomeItsPendingOrder() throws Exception {
        ((EditText) book.findViewById(R.id.people_cnt_et)).setText("2");
        book.findViewById(R.id.book_order_btn).performClick();
        long dish = orderTheFirstDish(book);

        // Ordering moves the table to Ordered, and its pending order, found through the status's
        // order uid, has exactly one line for the dish.
        assertEquals(TableInStatus.Ordered, status().getStatus());
        PendingOrderExtend order = PendingOrderDao.getInstance().queryExtendByUid(status().getPendingOrderUid());
        assertEquals(1, order.getOrderItems().size());
        assertEquals(dish, order.getOrderItems().get(0).getProductUid());
    }

    @Test
    public void theNextTablesOrderHoldsOnlyItsOwnDishes() throws Exception {
        ((EditText) book.findViewById(R.id.people_cnt_et)).setText("4");
        book.findViewById(R.id.book_order_btn).performClick();
        orderTheFirstDish(book);
        shadowOf(main).receiveResult(tapped, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        Launch.idle(1);

        // the shop's T2, free
        Activity second = tapTable(6102);
        ((EditText) second.findViewById(R.id.people_cnt_et)).setText("2");
        // 6102 comes from the shop's synced tables rather than from this test, so A1's order
        // placed just before must not show up in T2's.
        second.findViewById(R.id.book_order_btn).performClick();
        long dish = orderTheFirstDish(second);

        TableStatus t2 = TableStatusDao.getInstance().query("tableUid=?", new String[]{"6102"}).get(0);
        PendingOrderExtend order = PendingOrderDao.getInstance().queryExtendByUid(t2.getPendingOrderUid());
        assertEquals(1, order.getOrderItems().size());
        assertEquals(dish, order.getOrderItems().get(0).getProductUid());
        // BigDecimal.equals also compares scale, so the quantity is checked against 1 with
        // compareTo.
        assertEquals(0, java.math.BigDecimal.ONE.compareTo(order.getOrderItems().get(0).getQuantity()));
    }

    /** Orders a dish at the table and taps the table again: its order detail. */
    private Activity orderedTablesDetail() throws Exception {
        ((EditText) book.findViewById(R.id.people_cnt_et)).setText("2");
        book.findViewById(R.id.book_order_btn).performClick();
        orderTheFirstDish(book);
        shadowOf(main).receiveResult(tapped, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        Launch.idle(1);
        // tapTable sets tapped to this tap, so later results from the detail go back to main
        // through it.
        Activity detail = tapTable();
        Launch.idle(1);
        return detail;
    }

    @Test
    public void dishesCheckedOutFromTheCartBecomeTheTablesOrder() throws Exception {
        ((EditText) book.findViewById(R.id.people_cnt_et)).setText("2");
        book.findViewById(R.id.book_order_btn).performClick();
        // Unlike orderTheFirstDish, the dish goes through the cart first: cart_iv opens the cart,
        // and the cart's checkout returns to the take-order screen, which then finishes.
        Activity take = Launch.launch(shadowOf(book).getNextStartedActivityForResult().intent);
        Launch.idle(1);
        ListView dishes = take.findViewById(R.id.product_ls);
        dishes.performItemClick(null, 0, dishes.getAdapter().getItemId(0));
        Launch.idle(1);
        DeviceUtil.resetClickTime();
        take.findViewById(R.id.cart_iv).performClick();
        Intent carting = shadowOf(take).getNextStartedActivityForResult().intent;
        Activity cart = Launch.launch(carting);
        assertEquals(1, ((ListView) cart.findViewById(R.id.product_ls)).getAdapter().getCount());
        cart.findViewById(R.id.checkout_btn).performClick();
        assertTrue(cart.isFinishing());
        DeviceUtil.resetClickTime();
        // The cart closes at once, and its result reaches the take-order screen only through this
        // hand-off.
        shadowOf(take).receiveResult(carting, shadowOf(cart).getResultCode(), shadowOf(cart).getResultIntent());
        waitUntilFinished(take);

        assertTrue(take.isFinishing());
        assertEquals(TableInStatus.Ordered, status().getStatus());
    }

    @Test
    public void aDishUrgedOnTheOrderDetailIsMarkedUrgent() throws Exception {
        Activity detail = orderedTablesDetail();
        ((ExpandableListView) detail.findViewById(R.id.order_els)).performItemClick(null, 1, 0);
        // Flat position 1 of the expandable list is the row just after the first group header,
        // read here as the order's first dish. Tapping it starts the dish operation screen for
        // result.
        Intent choosing = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity operation = Launch.launch(choosing);
        operation.findViewById(R.id.dishes_urge_tv).performClick();
        assertTrue(operation.isFinishing());
        // The stored dish is checked only after the operation screen's result has reached the
        // detail.
        shadowOf(detail).receiveResult(choosing, shadowOf(operation).getResultCode(), shadowOf(operation).getResultIntent());
        Launch.idle(2);

        PendingOrderExtend order = PendingOrderDao.getInstance().queryExtendByUid(status().getPendingOrderUid());
        assertEquals(DishesStatus.UrgentProduction, order.getOrderItems().get(0).getDishesStatus());
    }

    @Test
    public void dishesAddedToAnOrderedTableJoinItsOrder() throws Exception {
        Activity detail = orderedTablesDetail();
        DeviceUtil.resetClickTime();
        // add_order_btn opens the take-order screen again. With one dish already ordered, one more
        // gives a total quantity of 1 + 1 = 2, whether it merges into the same line or adds a new
        // one.
        detail.findViewById(R.id.add_order_btn).performClick();
        orderTheFirstDish(detail);
        Launch.idle(1);

        PendingOrderExtend order = PendingOrderDao.getInstance().queryExtendByUid(status().getPendingOrderUid());
        assertEquals(0, new java.math.BigDecimal(2).compareTo(order.getOrderItems().stream()
                .map(i -> i.getQuantity()).reduce(java.math.BigDecimal.ZERO, java.math.BigDecimal::add)));
    }

    @Test
    public void dishesAddedAtOneTableStayOutOfAnotherTablesOrder() throws Exception {
        // 开台 and 下单 at A2, then at A1, and 加菜 of another dish at A1
        Activity other = tapTable(tableUid + 1);
        ((EditText) other.findViewById(R.id.people_cnt_et)).setText("2");
        other.findViewById(R.id.book_order_btn).performClick();
        // A2 is booked and ordered first, with the first dish of the list, and that dish's uid is
        // kept to check A2's order at the end.
        long dish = orderTheFirstDish(other);
        // tapped still holds A2's tap here; orderedTablesDetail then taps A1, so tapped points at
        // A1 for the detail's result below.
        shadowOf(main).receiveResult(tapped, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        Activity detail = orderedTablesDetail();
        DeviceUtil.resetClickTime();
        detail.findViewById(R.id.add_order_btn).performClick();
        // A1 gains the dish at position 1, a different one, which must stay out of A2's order.
        orderTheDish(detail, 1);
        shadowOf(main).receiveResult(tapped, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

        // 加菜 at A2: its order keeps its own dish and gains only the new one
        Activity otherDetail = tapTable(tableUid + 1);
        Launch.idle(1);
        DeviceUtil.resetClickTime();
        otherDetail.findViewById(R.id.add_order_btn).performClick();
        orderTheFirstDish(otherDetail);
        Launch.idle(1);

        // A2's order must hold only its own first dish, in a total quantity of 2: one from its
        // first order plus one added, with none of A1's.
        TableStatus a2 = TableStatusDao.getInstance().query("tableUid=?", new String[]{(tableUid + 1) + ""}).get(0);
        PendingOrderExtend order = PendingOrderDao.getInstance().queryExtendByUid(a2.getPendingOrderUid());
        assertTrue(order.getOrderItems().stream().allMatch(i -> i.getProductUid() == dish));
        assertEquals(0, new java.math.BigDecimal(2).compareTo(order.getOrderItems().stream()
                .map(i -> i.getQuantity()).reduce(java.math.BigDecimal.ZERO, java.math.BigDecimal::add)));
    }

    /** Orders a dish at the table and pays its order in cash on the checkout the order detail opens. */
    private void orderAndPayInCash() throws Exception {
        Activity detail = orderedTablesDetail();
        DeviceUtil.resetClickTime();
        // The order detail's check_out_btn opens the checkout for result. The cash row's parent is
        // then clicked, its input screen is confirmed, and finish_btn pays the sale.
        detail.findViewById(R.id.check_out_btn).performClick();
        Launch.idle(2);
        Intent checkingOut = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity checkout = Launch.launch(checkingOut);
        // the pay guide, shown until it has been closed once; back closes it
        Launch.closePayGuide(checkout);
        Launch.idle(2);

        ((View) Launch.withText(checkout.getWindow().getDecorView(), "现金").getParent()).performClick();
        Launch.idle(2);
        Intent input = shadowOf(checkout).getNextStartedActivity();
        Activity pay = Launch.launch(input);
        pay.findViewById(R.id.ok_btn).performClick();
        shadowOf(checkout).receiveResult(input, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Launch.idle(2);
        checkout.findViewById(R.id.finish_btn).performClick();
        Launch.idle(3);
        assertTrue(checkout.isFinishing());
        // Each finished screen's result is passed up one level, here from the checkout to the
        // detail, after which the detail is expected to finish too.
        shadowOf(detail).receiveResult(checkingOut, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        Launch.idle(2);

        assertTrue(detail.isFinishing());
    }

    @Test
    public void aTablesOrderPaidInCashIsStoredAsATicketAndTheTableIsFreed() throws Exception {
        orderAndPayInCash();
        // Ordering tickets by id descending makes moveToFirst land on the sale just paid, whose
        // payment code is expected to be 1.
        android.database.Cursor c = cn.valririo.www.database.DatabaseProvider.getDatabase().rawQuery(
                "SELECT p.payMethodCode FROM ticket t JOIN payment p ON p.sn = t.sn ORDER BY t.id DESC", null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
        // the paid order leaves its table to be cleared (清台), which frees it
        assertEquals(TableInStatus.ToBeCleared, status().getStatus());
    }

    @Test
    public void aPaidTableIsClearedOnTheHostAndIsFreeAgain() throws Exception {
        orderAndPayInCash();
        Launch.idle(1);
        // The list is laid out again and the row at tablePosition clicked directly, because for a
        // paid table the tap shows a dialog instead of starting a screen that tapTable could
        // match.
        layOut();
        DeviceUtil.resetClickTime();
        tables.findViewHolderForAdapterPosition(tablePosition).itemView.performClick();
        Launch.idle(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // Polls up to 10 idle rounds until the status row is removed once the clear is answered.
        for (int i = 0; i < 10 && status() != null; i++) {
            Launch.idle(1);
        }

        assertEquals(null, status());
        assertEquals("清台成功", lastToast());
    }


    @Test
    public void theTablesOfTheListTakenInChargeAreTheCashiers() throws Exception {
        // Setup removed this cashier's table rows, so a row for tableUid found after ok was
        // written by the edit screen.
        main.findViewById(R.id.table_edit_ll).performClick();
        Intent editing = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity edit = Launch.launch(editing);
        edit.findViewById(R.id.ok_btn).performClick();

        assertTrue(edit.isFinishing());
        List<RestaurantTableForCashier> mine = TableForCashierDao.getInstance().query("cashierUid=?",
                new String[]{RamState.cashierData.getLoginCashier().getUid() + ""});
        assertTrue(mine.stream().anyMatch(t -> t.getTableUid() == tableUid));
    }

    /**
     * The app's WCDB database, used for the raw SQL in the tests below.
     */
    private static com.tencent.wcdb.database.SQLiteDatabase db() {
        return cn.valririo.www.database.DatabaseProvider.getDatabase();
    }

    /** An enabled product of the synced ones: its uid. */
    private long aProduct() {
        // Any enabled product will do, and the test fails here if the sync stored none.
        android.database.Cursor c = db().rawQuery("SELECT uid FROM product WHERE enable=1", null);
        assertTrue(c.moveToFirst());
        long product = c.getLong(0);
        c.close();
        return product;
    }

    @Test
    public void aSelfServiceOrderHungFromTheTableListBecomesItsTablesOrder() throws Exception {
        // the shop's self-order SO8001 as the sync stores it: a diner's 可口可乐 and 旺旺雪饼 at 大厅 T1
        DeviceUtil.resetClickTime();
        // The self-order list is reached from net_order_rl, and btn_hang hangs its order, after
        // which table 6101 must be Ordered with 2 lines.
        main.findViewById(R.id.net_order_rl).performClick();
        Activity selfOrders = Launch.launch(shadowOf(main).getNextStartedActivityForResult().intent);
        Launch.idle(2);
        DeviceUtil.resetClickTime();
        selfOrders.findViewById(R.id.btn_hang).performClick();
        waitUntilFinished(selfOrders);

        assertTrue(selfOrders.isFinishing());
        TableStatus t1 = TableStatusDao.getInstance().query("tableUid=?", new String[]{"6101"}).get(0);
        assertEquals(TableInStatus.Ordered, t1.getStatus());
        assertEquals(2, PendingOrderDao.getInstance().queryExtendByUid(t1.getPendingOrderUid()).getOrderItems().size());
    }

    /** Nothing in the tree starts it (its manifest entry does): the product the table's open rule sells. */
    @Test
    public void theProductATableIsOpenedWithIsSoldOncePerPerson() throws Exception {
        long product = aProduct();
        // The clock uid doubles as the rule uid. The three rows make an enabled rule tied to this
        // table with the chosen product.
        db().execSQL("INSERT INTO restaurantOpenTableRule (uid, openTableType, ruleType, enable) VALUES (?, 0, 0, 1)", new Object[]{tableUid});
        db().execSQL("INSERT INTO restaurantOpenTableArea (ruleUid, tableUid) VALUES (?, ?)", new Object[]{tableUid, tableUid});
        db().execSQL("INSERT INTO restaurantOpenTableProduct (ruleUid, productUid) VALUES (?, ?)", new Object[]{tableUid, product});
        // Cleared so the first sale line read below is the one the open-table screen adds.
        RamState.sessionData.saleData.products.clear();
        // The rule is read back through its DAO and passed with 3 people, so picking its first
        // product and confirming must give that product a quantity of 3.
        Activity open = Launch.launch(new Intent(main, ChineseFoodOpenTableActivity.class)
                .putExtra("openTable", cn.valririo.www.database.RestaurantOpenTableRuleDao.Companion.getInstance().getOpenTable(tableUid))
                .putExtra("peopleCnt", 3));
        RecyclerView products = open.findViewById(R.id.product_rv);
        // The product list is laid out like the table list, so the holder at position 0 exists to
        // click.
        products.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        products.layout(0, 0, 720, 1000);
        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        open.findViewById(R.id.ok_btn).performClick();

        assertTrue(open.isFinishing());
        assertEquals(product, RamState.sessionData.saleData.products.get(0).getSdkProduct().getUid());
        assertEquals(0, new java.math.BigDecimal(3).compareTo(RamState.sessionData.saleData.products.get(0).getQty()));
    }

    @Test
    public void aTableIsNotOpenedWithoutItsNumberOfPeople() {
        // No people count was typed, so the booking must be refused with the enter-people toast
        // and no status stored.
        book.findViewById(R.id.book_btn).performClick();
        Launch.idle(1);

        assertFalse(book.isFinishing());
        assertEquals(book.getString(R.string.chinese_food_enter_people_cnt), lastToast());
        assertEquals(null, status());
    }

    /**
     * The shop's printer 后厨 given this till's address on 设置 → 硬件设置 → 厨房打印机 (a stand-in
     * network printer there): dishes ordered at the table are printed on it.
     */
    @Test
    public void dishesOrderedAtATableArePrintedOnTheKitchenPrinter() throws Exception {
        // Collects the bytes the app sends to the printer. The reader thread writes and the test
        // thread reads, both holding its lock.
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        // A server socket on a loopback address with backlog 5 acts as the network printer. It is
        // opened before the printer is configured, so a connection can be taken when the app
        // prints.
        java.net.ServerSocket printer = new java.net.ServerSocket(9100, 5, java.net.InetAddress.getByName("127.0.0.141"));
        Thread kitchen = new Thread(() -> {
            // Accepts one connection and copies whatever arrives until read returns -1. An
            // IOException, such as the one closing the server socket causes, just ends the thread.
            try (java.net.Socket s = printer.accept()) {
                byte[] buf = new byte[1024];
                for (int n; (n = s.getInputStream().read(buf)) > 0; ) {
                    synchronized (printed) {
                        printed.write(buf, 0, n);
                    }
                }
            } catch (java.io.IOException e) {
                // closed
            }
        });
        // Daemon, so a thread still blocked in accept or read cannot keep the test JVM running.
        kitchen.setDaemon(true);
        kitchen.start();
        Activity settings = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), cn.valririo.www.android_phone_pos.activity.setting.SettingActivity.class));
        ((ListView) settings.findViewById(R.id.menu_ls)).performItemClick(null, 1, 1);
        // Each next settings screen is taken from the application's shadow, which records
        // activities started from any context.
        Activity devices = Launch.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        devices.findViewById(R.id.kitchen_printer_ll).performClick();
        Activity printers = Launch.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((ListView) printers.findViewById(R.id.printer_ls)).performItemClick(null, 0, 0);
        Intent asking = shadowOf(printers).getNextStartedActivityForResult().intent;
        Activity input = Launch.launch(asking);
        ((EditText) input.findViewById(R.id.ip_et)).setText("127.0.0.141");
        // The loopback address is typed and back pressed on the input screen, and its result is
        // then handed to the printer list.
        input.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(printers).receiveResult(asking, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());

        ((EditText) book.findViewById(R.id.people_cnt_et)).setText("2");
        book.findViewById(R.id.book_order_btn).performClick();
        orderTheFirstDish(book);
        String ticket = "";
        // Polls at most 50 times, 100 ms apart (about 5 s), decoding everything received so far as
        // GB18030 until the dish name appears.
        for (int i = 0; i < 50 && !ticket.contains("农夫山泉"); i++) {
            Thread.sleep(100);
            synchronized (printed) {
                ticket = new String(printed.toByteArray(), java.nio.charset.Charset.forName("GB18030"));
            }
        }
        // Closed before the assertion, which also ends a reader thread still blocked in accept
        // with an exception.
        printer.close();
        assertTrue(ticket, ticket.contains("农夫山泉") && ticket.contains("A1"));
    }
}
