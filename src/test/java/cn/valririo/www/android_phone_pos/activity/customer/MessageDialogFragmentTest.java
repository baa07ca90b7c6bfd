/*
 * Drives the checkout for a member whose stored balance is zero, then checks the prompt the
 * checkout raises and where its OK leads. The member is created through the stubbed add call and
 * read back through the stubbed get call. It is then put on the sale both directly and through
 * SellingManager, and one product is added before the checkout is launched. OK at checkout should
 * raise a dialog naming the amount still owed. That dialog's OK should open the member's detail
 * screen for a result and leave the checkout open.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.checkout.sale.SellingManager;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogFragmentTest {

    /** Checkout by a member whose balance is short: the recharge prompt names the shortfall; its OK opens the member for a recharge. */
    @Test
    public void shortBalanceAsksForARechargeOfTheMember() throws Exception {
        SignedInShop.signIn();
        // The stubbed add registers M5101 with money 0, so the shortfall equals the whole sale
        // total.
        SignedInShop.stub("valririo-api/auth/pad/customer/add", "{\"sdkCustomer\":{\"uid\":5101,\"number\":\"M5101\",\"name\":\"王五\","
                + "\"tel\":\"13700005101\",\"customerCategoryUid\":301,\"discount\":100,\"money\":0,\"point\":0,\"enable\":1}}");
        String found = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5101\"}");
        // The stubbed get answer wraps the member under "data", and only that object is mapped to
        // SdkCustomer.
        SdkCustomer member = new Gson().fromJson(JsonParser.parseString(found).getAsJsonObject().get("data"), SdkCustomer.class);
        // The member is set on the sale data and also applied through SellingManager, so the sale
        // carries it before the checkout reads it.
        RamState.sessionData.saleData.customer = member;
        SellingManager.applyCustomer(member);
        RamState.sessionData.addProduct(RamState.sessionData.searchProducts("农夫", 0).get(0));
        Launch.idle(2);
        Activity checkout = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class));
        // Window focus is raised by hand before the first click, as in each checkout test here.
        checkout.onWindowFocusChanged(true);
        Launch.idle(1);

        checkout.findViewById(R.id.ok_btn).performClick();
        Launch.idle(3);
        Dialog prompt = Launch.dialogInFront(checkout);
        assertNotNull(prompt);
        String msg = ((TextView) prompt.findViewById(R.id.msg_tv)).getText().toString();
        // Only the fixed prefix and the last digit are checked: with a zero balance the amount
        // owed is the sale total, which is expected to end in 2.
        assertTrue(msg, msg.startsWith("余额不足，还需充值：") && msg.endsWith("2"));
        prompt.findViewById(R.id.ok_btn).performClick();

        assertFalse(checkout.isFinishing());
        // The detail screen is started for a result, so it is read from the started-for-result
        // queue; target 1 is the extra it receives.
        Intent open = shadowOf(checkout).getNextStartedActivityForResult().intent;
        assertEquals(CustomerDetailActivityNew.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("target", 0));
    }
}
