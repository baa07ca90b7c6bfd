/*
 * Buys a shopping card for member M5001 through the program's own screens, then checks the card on
 * the server. The member is read from the server and the buy screen is opened through
 * ActivityNavigator. The first card rule is picked and confirmed. The payment screen is launched
 * from the intent started for result and is confirmed. Its result is handed back to the buy screen
 * before the member's cards are queried.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyShoppingCardActivityTest {

    /** Buy a shopping card: the synced 200 (+20) card rule paid in cash; the server gives the member a card of 220. */
    @Test
    public void cardRuleBoughtGivesTheMemberACard() throws Exception {
        SignedInShop.signIn();
        String found = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5001\"}");
        SdkCustomer member = new Gson().fromJson(JsonParser.parseString(found).getAsJsonObject().get("data"), SdkCustomer.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openBuyShoppingCard(host, member);
        Activity buy = Launch.launch(shadowOf(host).getNextStartedActivity());
        // Window focus is given by hand and a short idle follows, before the rules list is read;
        // row 0 is the rule bought.
        buy.onWindowFocusChanged(true);
        Launch.idle(1);

        ListView rules = buy.findViewById(R.id.card_ls);
        rules.performItemClick(rules.getAdapter().getView(0, null, rules), 0, 0);
        buy.findViewById(R.id.confirm_ll).performClick();
        // The confirm step starts the payment screen for result; the same intent is used to launch
        // it and to route its result back.
        Intent payInfo = shadowOf(buy).getNextStartedActivityForResult().intent;
        Activity pay = Launch.launch(payInfo);
        pay.findViewById(R.id.ok_tv).performClick();
        // Robolectric does not deliver results between activities, so the payment screen's code
        // and data are passed to the buy screen here.
        shadowOf(buy).receiveResult(payInfo, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Launch.idle(5);

        String cards = SignedInShop.stub("valririo-api/pos/v1/shoppingCard/queryCustomerShoppingCards", "{\"customerUid\":5001}");
        // 200 paid plus 20 given makes a balance of 220; 901 is the uid of the rule picked from
        // row 0.
        assertTrue(cards, cards.contains("\"balance\":220") && cards.contains("\"shoppingCardRuleUid\":901"));
        assertTrue(buy.isFinishing());
        // The buy screen returns the new cards as a serializable list under shoppingCard, and
        // exactly one card is expected in it.
        assertEquals(1, ((List<?>) shadowOf(buy).getResultIntent().getSerializableExtra("shoppingCard")).size());
    }
}
