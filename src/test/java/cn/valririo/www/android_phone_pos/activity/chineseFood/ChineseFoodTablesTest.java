package cn.valririo.www.android_phone_pos.activity.chineseFood;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    private final long tableUid = System.currentTimeMillis();
    private Activity main;
    private RecyclerView tables;
    private Activity book;
    private Intent tapped;

    /** Signs in, makes an area with one free table, opens the table list and taps the table. */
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
        area.setSdkRestaurantTables(new ArrayList<>(List.of(table)));
        RestaurantAreaDao.getInstance().insert(area);
        // RamState.reloadRamData, as after a sync
        RamState.restaurantAreas = RestaurantAreaDao.getInstance().query("areaType is null OR areaType=?", new String[]{"0"});
        AppSettings.ticketFunction = 6;
        // no tables in the cashier's charge (an earlier test may have taken some): the list shows all tables
        TableForCashierDao.getInstance().delete("cashierUid=?", new String[]{RamState.cashierData.getLoginCashier().getUid() + ""});

        // the table list links to the host when it opens; its scene (statuses and orders) comes first
        boolean[] scene = {false};
        Object sceneListener = new Object() {
            @Subscribe
            public void on(PendingOrderNotifyEvent event) {
                scene[0] |= event.getNotifyType() == NotifyType.NOTIFY_INIT_SCENE;
            }
        };
        BusProvider.getInstance().register(sceneListener);
        main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        for (int i = 0; i < 10 && !scene[0]; i++) {
            Launch.idle(1);
        }
        BusProvider.getInstance().unregister(sceneListener);
        tables = main.findViewById(R.id.table_rv);
        book = tapTable();
    }

    /** Taps the test's table in the table list: the screen it opens. */
    private Activity tapTable() throws Exception {
        tables.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        tables.layout(0, 0, 720, 1000);
        for (int i = 0; i < tables.getAdapter().getItemCount(); i++) {
            DeviceUtil.resetClickTime();
            tables.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
            if (((SdkRestaurantTable) next.getSerializableExtra("argu_table")).getUid() == tableUid) {
                tapped = next;
                return Launch.launch(next);
            }
        }
        throw new AssertionError("the table is not listed");
    }

    private TableStatus status() {
        List<TableStatus> statuses = TableStatusDao.getInstance().query("tableUid=?", new String[]{tableUid + ""});
        return statuses.isEmpty() ? null : statuses.get(0);
    }

    /** The app shows its toasts in its own view. */
    private static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString();
    }

    private static void waitUntilFinished(Activity screen) {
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
    public void anOpenedTableIsRevokedOnTheHostAndIsFreeAgain() throws Exception {
        ((EditText) book.findViewById(R.id.people_cnt_et)).setText("3");
        book.findViewById(R.id.book_btn).performClick();
        waitUntilFinished(book);
        shadowOf(main).receiveResult(tapped, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        Launch.idle(1);

        Activity opened = tapTable();
        opened.findViewById(R.id.revoke_btn).performClick();
        waitUntilFinished(opened);

        assertTrue(opened.isFinishing());
        assertEquals(opened.getString(R.string.chinese_food_table_revoke_success), lastToast());
        assertEquals(null, status());
    }

    /** Orders the first dish of the list on the take-order screen the given one opens: the dish's uid. */
    private static long orderTheFirstDish(Activity from) throws Exception {
        Intent taking = shadowOf(from).getNextStartedActivityForResult().intent;
        Activity take = Launch.launch(taking);
        Launch.idle(1);
        ListView dishes = take.findViewById(R.id.product_ls);
        dishes.performItemClick(null, 0, dishes.getAdapter().getItemId(0));
        Launch.idle(1);
        DeviceUtil.resetClickTime();
        take.findViewById(R.id.checkout_btn).performClick();
        waitUntilFinished(take);
        assertTrue("not ordered: " + Launch.texts(take), take.isFinishing());
        shadowOf(from).receiveResult(taking, shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
        return dishes.getAdapter().getItemId(0);
    }

    @Test
    public void dishesTakenAtATableBecomeItsPendingOrder() throws Exception {
        ((EditText) book.findViewById(R.id.people_cnt_et)).setText("2");
        book.findViewById(R.id.book_order_btn).performClick();
        long dish = orderTheFirstDish(book);

        assertEquals(TableInStatus.Ordered, status().getStatus());
        PendingOrderExtend order = PendingOrderDao.getInstance().queryExtendByUid(status().getPendingOrderUid());
        assertEquals(1, order.getOrderItems().size());
        assertEquals(dish, order.getOrderItems().get(0).getProductUid());
    }

    @Test
    public void dishesAddedToAnOrderedTableJoinItsOrder() throws Exception {
        ((EditText) book.findViewById(R.id.people_cnt_et)).setText("2");
        book.findViewById(R.id.book_order_btn).performClick();
        orderTheFirstDish(book);
        shadowOf(main).receiveResult(tapped, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        Launch.idle(1);

        Activity detail = tapTable();
        Launch.idle(1);
        DeviceUtil.resetClickTime();
        detail.findViewById(R.id.add_order_btn).performClick();
        orderTheFirstDish(detail);
        Launch.idle(1);

        PendingOrderExtend order = PendingOrderDao.getInstance().queryExtendByUid(status().getPendingOrderUid());
        assertEquals(0, new java.math.BigDecimal(2).compareTo(order.getOrderItems().stream()
                .map(i -> i.getQuantity()).reduce(java.math.BigDecimal.ZERO, java.math.BigDecimal::add)));
    }

    @Test
    public void aTablesOrderPaidInCashIsStoredAsATicketAndTheTableIsFreed() throws Exception {
        ((EditText) book.findViewById(R.id.people_cnt_et)).setText("2");
        book.findViewById(R.id.book_order_btn).performClick();
        orderTheFirstDish(book);
        shadowOf(main).receiveResult(tapped, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        Launch.idle(1);
        Activity detail = tapTable();
        Launch.idle(1);
        RamState.cashierData.getLoginCashier().setAuthFrontend(1);
        DeviceUtil.resetClickTime();
        detail.findViewById(R.id.check_out_btn).performClick();
        Launch.idle(2);
        Intent checkingOut = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity checkout = Launch.launch(checkingOut);
        // the first checkout shows the pay guide; back closes it
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        Launch.idle(2);

        ((View) Launch.withText(checkout.getWindow().getDecorView(), "支付类型现金").getParent()).performClick();
        Launch.idle(2);
        Intent input = shadowOf(checkout).getNextStartedActivity();
        Activity pay = Launch.launch(input);
        pay.findViewById(R.id.ok_btn).performClick();
        shadowOf(checkout).receiveResult(input, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Launch.idle(2);
        checkout.findViewById(R.id.finish_btn).performClick();
        Launch.idle(3);
        assertTrue(checkout.isFinishing());
        shadowOf(detail).receiveResult(checkingOut, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        Launch.idle(2);

        assertTrue(detail.isFinishing());
        android.database.Cursor c = cn.valririo.www.database.DatabaseProvider.getDatabase().rawQuery(
                "SELECT p.payMethodCode FROM ticket t JOIN payment p ON p.sn = t.sn ORDER BY t.id DESC", null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
        // the paid order leaves its table to be cleared (清台), which frees it
        assertEquals(TableInStatus.ToBeCleared, status().getStatus());
    }


    @Test
    public void theTablesOfTheListTakenInChargeAreTheCashiers() throws Exception {
        main.findViewById(R.id.table_edit_ll).performClick();
        Intent editing = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity edit = Launch.launch(editing);
        edit.findViewById(R.id.ok_btn).performClick();

        assertTrue(edit.isFinishing());
        List<RestaurantTableForCashier> mine = TableForCashierDao.getInstance().query("cashierUid=?",
                new String[]{RamState.cashierData.getLoginCashier().getUid() + ""});
        assertTrue(mine.stream().anyMatch(t -> t.getTableUid() == tableUid));
    }

    @Test
    public void aTableIsNotOpenedWithoutItsNumberOfPeople() {
        book.findViewById(R.id.book_btn).performClick();
        Launch.idle(1);

        assertFalse(book.isFinishing());
        assertEquals(book.getString(R.string.chinese_food_enter_people_cnt), lastToast());
        assertEquals(null, status());
    }
}
