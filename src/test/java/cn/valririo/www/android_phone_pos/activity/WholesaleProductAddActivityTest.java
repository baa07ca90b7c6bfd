package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.fragment.MainProductFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WholesaleProductAddActivityTest {

    static Activity openAdd() throws Exception {
        return openAdd(NewWholesaleMainActivityTest.openMain());
    }

    /** The main screen's product tab, add. */
    static Activity openAdd(Activity main) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_product);
        Launch.idle(2);
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof MainProductFragment) {
                f.getView().findViewById(R.id.rightIv).performClick();
            }
        }
        return Launch.launch(shadowOf(main).getNextStartedActivity());
    }

    /** A new product with its unit's prices (and the customer category's) typed into the unit row: saved on the server with them. */
    @Test
    public void savesTheProductWithItsUnitPrices() throws Exception {
        Activity add = openAdd();
        RecyclerView units = fill(add, "农夫山泉550ml", "1.8", "1.2");
        TextView silverCard = units.getChildAt(0).findViewById(R.id.priceEt);
        silverCard.requestFocus();
        silverCard.setText("1.7");
        add.findViewById(R.id.saveBtn).performClick();
        Launch.idle(3);

        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        String stored = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SdkProduct\",\"curPage\":1,\"pageSize\":500}");
        JSONArray rows = new JSONObject(stored).getJSONObject("data").getJSONArray("result");
        JSONObject row = rows.getJSONObject(rows.length() - 1);
        assertEquals("农夫山泉550ml", row.getString("name"));
        assertEquals(1.8, row.getDouble("sellPrice2"), 0);
        assertEquals(1.2, row.getDouble("buyPrice"), 0);
        assertEquals(1.7, row.getJSONArray("sdkProductCustomerPriceList").getJSONObject(0).getDouble("price"), 0);
    }

    /**
     * A product saved on the add screen shows in the product tab within seconds, with no manual sync: the push channel
     * tells the till, which syncs it; the selling list opened before it was added lists it too, and it is billed.
     */
    @Test
    public void aSavedProductShowsInTheProductTab() throws Exception {
        Activity main = NewWholesaleMainActivityTest.openMain();
        main.findViewById(R.id.select_product_btn).performClick(); // 开单's product list, open before the product is added
        Launch.idle(1);
        Activity add = openAdd(main);
        fill(add, "李锦记蚝油700g", "20", "14");
        add.findViewById(R.id.saveBtn).performClick();
        ListView products = null;
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof MainProductFragment) {
                products = f.getView().findViewById(R.id.product_ls);
            }
        }
        for (int i = 0; i < 5 && !Launch.texts(main).contains("李锦记蚝油700g"); i++) {
            Launch.idle(1);
            products.setSelection(products.getCount() - 1); // the list's end, where a new product goes
            NewWholesaleMainActivityTest.layout(main);
        }

        assertTrue(add.isFinishing());
        assertTrue(Launch.texts(main).toString(), Launch.texts(main).contains("李锦记蚝油700g"));

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_order);
        Launch.idle(1);
        ListView selling = main.findViewById(R.id.product_ls);
        selling.setSelection(selling.getCount() - 1);
        NewWholesaleMainActivityTest.layout(main);
        assertTrue(Launch.texts(main).toString(), Launch.texts(main).contains("李锦记蚝油700g"));
        NewWholesaleMainActivityTest.pick(main, selling.getCount() - 1, "2");
        main.findViewById(R.id.settle_btn).performClick();
        NewWholesaleMainActivityTest.pay(Launch.launch(NewWholesaleMainActivityTest.started(main)));
        String orders = SignedInShop.stub("zdwlapi/OrderOrTicketZdwlApi/queryProductOrderOrTicketByCondition", "{\"queryType\":1}");
        assertTrue(orders, orders.contains("\"productName\":\"李锦记蚝油700g\",\"productQuantity\":2"));
    }

    /** Types the name and the first unit's wholesale and purchase prices; returns the unit rows. */
    private static RecyclerView fill(Activity add, String productName, String wholesalePrice, String purchasePrice) {
        add.onWindowFocusChanged(true);
        Launch.idle(2);
        TextView name = add.findViewById(R.id.productNameEt);
        name.requestFocus();
        name.setText(productName);
        RecyclerView units = add.findViewById(R.id.productUnitRv);
        units.measure(0, 0);
        units.layout(0, 0, 720, 1280);
        TextView wholesale = units.getChildAt(0).findViewById(R.id.wholesalePriceEt);
        wholesale.requestFocus();
        wholesale.setText(wholesalePrice);
        TextView purchase = units.getChildAt(0).findViewById(R.id.purchasePriceEt);
        purchase.requestFocus();
        purchase.setText(purchasePrice);
        return units;
    }
}
