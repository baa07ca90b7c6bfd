/*
 * Drives the supplier list that the main screen's drawer opens: a search from the keyboard, a drag
 * of the floating cart button, a new supplier and an edit of an existing one. openList is the
 * shared way in, and the settlement test also uses it. It lays the rows out so that they can be
 * clicked. Results are checked on screen, or by asking the stub server's supplier query for the
 * stored row. The touch helper gives every event of a gesture the same down time, so the events
 * form one gesture.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The supplier list (drawer's 供应商): a new supplier from its add button, an edit from a row's detail. */
@RunWith(RobolectricTestRunner.class)
public class WholesaleSupplierActivityTest {

    /** The main screen's drawer, 供应商: the supplier list, laid out. */
    static Activity openList() throws Exception {
        Activity main = NewWholesaleMainActivityTest.openMain();
        main.findViewById(R.id.supplier_ll).performClick();
        Activity list = Launch.launch(shadowOf(main).getNextStartedActivity());
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Both specs are 0, that is UNSPECIFIED. The layout that follows at 720x1280 is what binds
        // the first rows' view holders for the clicks in the tests.
        rows.measure(0, 0);
        rows.layout(0, 0, 720, 1280);
        return list;
    }

    /** A name typed in the search field and the keyboard's search key: the list holds only that supplier. */
    @Test
    public void searchesFromTheKeyboardsSearchKey() throws Exception {
        Activity list = openList();
        TextView search = list.findViewById(R.id.searchEt);
        search.setText("东莞利民");
        // IME_ACTION_SEARCH stands for the keyboard's search key; no button is clicked.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Launch.idle(3);

        // The count is compared through the supplier_count resource with 1, so exactly one
        // supplier may match "东莞利民".
        assertEquals(list.getString(R.string.supplier_count, 1), ((TextView) list.findViewById(R.id.totalCountTv)).getText().toString());
    }

    /** The cart button dragged away and let go after a last small move: it moves, and the cart does not open. */
    @Test
    public void aDraggedCartButtonDoesNotOpenTheCart() throws Exception {
        Activity list = openList();
        View cart = list.findViewById(R.id.shoppingCartFb);
        float startX = cart.getX();
        // The started-activity queue is emptied first, so the null check at the end can only see
        // something this gesture started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        long down = SystemClock.uptimeMillis();
        touch(cart, down, MotionEvent.ACTION_DOWN, 20, 20);
        // From (20,20) to (10,10) the finger moves about 14 px, which is √(10²+10²).
        touch(cart, down, MotionEvent.ACTION_MOVE, 10, 10); // the drag, 14 px
        touch(cart, down, MotionEvent.ACTION_MOVE, 9, 10);  // a last step of 1 px
        touch(cart, down, MotionEvent.ACTION_UP, 9, 10);
        Launch.idle(1);

        // The expected shift is the 10 px of the first move in x. The last 1 px step is not part
        // of it.
        assertEquals(startX - 10, cart.getX(), 0.01f);
        // Nothing was started, so the release after the drag did not count as a click on the cart.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        // All events share downTime, so the view sees one gesture. Each event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void addsASupplierOnTheServer() throws Exception {
        Activity list = openList();
        // rightIv is the list's add button.
        list.findViewById(R.id.rightIv).performClick();
        Activity add = Launch.launch(shadowOf(list).getNextStartedActivity());
        ((TextView) add.findViewById(R.id.name_et)).setText("深圳永兴食品厂");
        ((TextView) add.findViewById(R.id.linkman_et)).setText("钱经理");
        ((TextView) add.findViewById(R.id.phone_et)).setText("075588880009");
        add.findViewById(R.id.save_btn).performClick();
        Launch.idle(3);

        assertTrue(add.isFinishing());
        // RESULT_OK tells the list that a supplier was saved. The server is then asked by the new
        // name for the linkman and phone that were typed.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        String stored = SignedInShop.stub("zdwlapi/SupplierZdwlApi/querySupplier", "{\"supplierName\":\"深圳永兴食品厂\"}");
        assertTrue(stored, stored.contains("\"linkman\":\"钱经理\"") && stored.contains("\"tel\":\"075588880009\""));
    }

    @Test
    public void showsARowsDebtAndSavesTheEdit() throws Exception {
        Activity list = openList();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Position 2 is the row expected to be 东莞利民粮油商行, as the name check below confirms.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity detail = Launch.launch(shadowOf(list).getNextStartedActivity());

        assertEquals("东莞利民粮油商行", ((TextView) detail.findViewById(R.id.name_et)).getText().toString());
        String held = SignedInShop.stub("zdwlapi/SupplierZdwlApi/querySupplier", "{\"supplierName\":\"东莞利民\"}");
        // The debt comes from the server's unSettlementAmount.
        // stripTrailingZeros().toPlainString() puts it in the screen's form, for example 88.50
        // becomes 88.5.
        BigDecimal debt = new BigDecimal(new JSONObject(held).getJSONObject("data").getJSONArray("result").getJSONObject(0)
                .getString("unSettlementAmount"));
        assertEquals(debt.stripTrailingZeros().toPlainString(), ((TextView) detail.findViewById(R.id.debt_amount_tv)).getText().toString());
        ((TextView) detail.findViewById(R.id.address_et)).setText("东莞市东城区");
        detail.findViewById(R.id.save_btn).performClick();
        Launch.idle(3);

        assertTrue(detail.isFinishing());
        String stored = SignedInShop.stub("zdwlapi/SupplierZdwlApi/querySupplier", "{\"supplierName\":\"东莞利民\"}");
        // The uid 2003 must still be on the stored row, which shows that the edit updated this
        // supplier rather than adding another.
        assertTrue(stored, stored.contains("\"address\":\"东莞市东城区\"") && stored.contains("\"uid\":2003"));
    }
}
