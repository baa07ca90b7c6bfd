/*
 * Signs in and hosts the customer fragment in a bare BaseActivity whose only content is a
 * FrameLayout carrying the id the fragment is added into. It lets the customer list load, lays the
 * list out so its rows exist, finds the row named 李记便利店 and checks that clicking it starts the
 * detail screen with that customer as an extra.
 */
package cn.valririo.www.android_phone_pos.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.activity.WholesaleCustomerDetailActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.WholesaleCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainCustomerFragmentTest {

    /** The customer tab of the home screen lists the shop's customers and opens one. */
    @Test
    public void listsTheServersCustomersAndOpensTheOneClicked() throws Exception {
        SignedInShop.signIn();
        Activity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FrameLayout content = new FrameLayout(home);
        // The FrameLayout gets the id content_ll so the fragment transaction has a container.
        // commitNow then attaches the fragment synchronously, before any idling.
        content.setId(R.id.content_ll);
        home.setContentView(content);
        home.getFragmentManager().beginTransaction().add(R.id.content_ll, MainCustomerFragment.Companion.newInstance()).commitNow();
        // Three idle steps give the server's customer list time to load into the adapter.
        Launch.idle(3);

        RecyclerView list = home.findViewById(R.id.customer_rv);
        // A RecyclerView creates and binds row views only once it is measured and laid out. The
        // 720x1280 exact size gives it the room in which its rows are bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        View row = null;
        // The loop stops at the first row whose name view shows the wanted customer.
        for (int i = 0; i < list.getAdapter().getItemCount() && row == null; i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            TextView name = item.findViewById(R.id.customer_name_tv);
            if (name != null && "李记便利店".equals(name.getText().toString())) {
                row = item;
            }
        }
        // The failure message lists every text on the screen, so a miss shows what the list
        // actually held.
        assertNotNull(Launch.texts(home).toString(), row);
        row.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(WholesaleCustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the customer as a parcelable under the key wholesaleCustomer.
        WholesaleCustomer customer = detail.getParcelableExtra("wholesaleCustomer");
        assertEquals("李记便利店", customer.getName());
    }
}
