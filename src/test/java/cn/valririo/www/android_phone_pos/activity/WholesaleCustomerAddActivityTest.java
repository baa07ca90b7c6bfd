/*
 * Drives adding a customer from start to finish. It opens the main screen, switches to the
 * customer tab, taps the tab's add button, then fills in and saves the add screen. It checks both
 * the server copy, read back through SignedInShop.stub, and the tab's list once the result is
 * handed back. The detail and settlement tests reuse openCustomerTab and layOut to reach laid-out
 * customer rows.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.fragment.MainCustomerFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.WholesaleCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WholesaleCustomerAddActivityTest {

    /** The main screen's customer tab; the tab's list laid out at a tall size. */
    static Fragment openCustomerTab() throws Exception {
        Activity main = NewWholesaleMainActivityTest.openMain();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_customer);
        // Switching tabs runs through posted work, so the looper must run before the fragment
        // manager holds the customer fragment.
        Launch.idle(2);
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof MainCustomerFragment) {
                // A RecyclerView that is never measured and laid out creates no child views, so
                // findViewHolderForAdapterPosition in the callers would return null.
                layOut(f);
                return f;
            }
        }
        throw new IllegalStateException("no customer tab");
    }

    static void layOut(Fragment customers) {
        View list = customers.getView().findViewById(R.id.customer_rv);
        // The fixed height of 4000 binds many rows at once; the settlement test relies on position
        // 4 having a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
    }

    /** The main screen's customer tab, add: saved on the server and listed on the tab. */
    @Test
    public void savesTheCustomerOnTheServerAndReturnsIt() throws Exception {
        Fragment customers = openCustomerTab();
        Activity main = customers.getActivity();
        customers.getView().findViewById(R.id.rightIv).performClick();
        // The add button only records the started intent. The test launches that intent itself and
        // keeps it for receiveResult later.
        Intent addIntent = shadowOf(main).getNextStartedActivity();
        Activity add = Launch.launch(addIntent);
        ((TextView) add.findViewById(R.id.name_et)).setText("王五批发部");
        ((TextView) add.findViewById(R.id.phone_et)).setText("13755550001");
        ((TextView) add.findViewById(R.id.original_debt_et)).setText("30");
        add.findViewById(R.id.save_btn).performClick();
        Launch.idle(3);

        // Saving must close the add screen with RESULT_OK and a "saveCustomer" parcelable that
        // carries the new uid.
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        WholesaleCustomer saved = shadowOf(add).getResultIntent().getParcelableExtra("saveCustomer");
        String stored = SignedInShop.stub("zdwlapi/CustomerZdwlApi/queryCustomerPages", "{\"keyword\":\"王五批发部\"}");
        // The server record is found by the typed name and must carry the same uid and the opening
        // debt of 30.
        assertTrue(stored, stored.contains("\"uid\":" + saved.getUid()) && stored.contains("\"debtMoney\":30"));
        // Robolectric does not deliver activity results by itself, so the add screen's result is
        // fed to the main screen by hand. layOut runs again so the refreshed list binds its rows
        // before the texts are read.
        shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        Launch.idle(2);
        layOut(customers);
        assertTrue(Launch.texts(main).toString(), Launch.texts(main).contains("王五批发部"));
    }
}
