package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CustomerSearchNewActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.DatabaseProvider;
import cn.valririo.www.vo.SdkCustomer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The prompt of the (old style) checkout when the member's balance is chosen with no member on the sale. */
@RunWith(RobolectricTestRunner.class)
public class CustomerSettingDialogTest {

    /** The balance is the shop's first pay method: tapping it without a member prompts, and "set now" opens the customer search, where a scanned member QR code opens that member. */
    @Test
    public void balanceFirstWithoutAMemberPromptsToSetOne() throws Exception {
        SignedInShop.signIn();
        // the shop's pay method order, as the sync stores it: the balance (2) first
        DatabaseProvider.getDatabase().execSQL("INSERT OR REPLACE INTO userFixedPayMethod(userId, uid, code, name, showInClient, enable, orderNum) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{RamState.user.getId(), 2, 2, "储值卡", 1, 0, 0});
        RamState.reloadPayMethods();
        RamState.sessionData.addProduct(RamState.sessionData.searchProducts("农夫", 0).get(0));
        Launch.idle(2);
        Activity checkout = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class));

        ((RecyclerView) checkout.findViewById(R.id.pay_method_rv)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Launch.idle(1);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Launch.dialogInFront(checkout).findViewById(R.id.set_now_btn).performClick();
        Launch.idle(1);
        Intent searchIntent = shadowOf(checkout).getNextStartedActivity();
        assertEquals(CustomerSearchNewActivity.class.getName(), searchIntent.getComponent().getClassName());

        // the search scans the member's QR code (the scanner's result): the code is checked, the member found and opened
        CustomerSearchNewActivity search = (CustomerSearchNewActivity) Launch.launch(searchIntent);
        search.onActivityResult(58, Activity.RESULT_OK, new Intent().putExtra("qrCode", "VMC5001A7F3C9E24B1D8A6F0E5C3B2A1D4E6F80"));
        Launch.idle(5);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(CustomerDetailActivityNew.class.getName(), detail.getComponent().getClassName());
        assertEquals("M5001", ((SdkCustomer) detail.getSerializableExtra("sdkCustomer")).getNumber());
    }
}
