/*
 * Buys a gift package for a member and checks that the buy screen closes with RESULT_OK. The
 * shared helper buyScreenWith writes a package into the app's database, fetches member M5001 from
 * the stubbed get call and opens the buy screen from a bare host activity through
 * ActivityNavigator. The test adds the first row, presses buy, confirms the pay-info screen and
 * passes its result back by hand. After that, the buy screen should finish. The helper has package
 * access so the package detail test can reuse it.
 */
package cn.valririo.www.android_phone_pos.activity.customer.gift_bag;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.util.ActivityNavigator;
import app.data.dao.GiftPackageDao;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyGiftPackageActivityTest {

    /** Gift packages: one of the shop's packages added and paid in cash; the server takes the member's purchase. */
    @Test
    public void packageBoughtIsTakenByTheServer() throws Exception {
        SignedInShop.signIn();
        Activity buy = buyScreenWith(1301, "新春礼包", "88");

        ListView packages = buy.findViewById(R.id.ls);
        View row = packages.getAdapter().getView(0, null, packages);
        // The add icon inside the row is clicked rather than the row, which would open the detail
        // instead; the row comes from the adapter without layout.
        row.findViewById(R.id.add_iv).performClick();
        buy.findViewById(R.id.buy_btn).performClick();
        Intent payInfo = shadowOf(buy).getNextStartedActivityForResult().intent;
        Activity pay = Launch.launch(payInfo);
        pay.findViewById(R.id.ok_tv).performClick();
        // The buy screen sees the payment only once the pay screen's result code and intent are
        // passed to it here.
        shadowOf(buy).receiveResult(payInfo, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        // More idle rounds run here than after the other steps, so the purchase's follow-up work
        // runs before the asserts.
        Launch.idle(5);

        // the purchase closes the screen only once the server took it
        assertTrue(buy.isFinishing());
        // RESULT_OK is the code a caller of the buy screen gets back.
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
    }

    /** The shop's gift package (uid, name, price) put in the app's database, then the buy screen opened for member M5001 as ActivityNavigator opens it. */
    static Activity buyScreenWith(long uid, String name, String sellPrice) throws Exception {
        // One row of the gift package table is built by column name. userId 1001 matches the other
        // inserts in these tests, and showInRShop is 1, so the buy screen is expected to list the
        // package. The price is passed as text.
        ContentValues pack = new ContentValues();
        pack.put("uid", uid);
        pack.put("userId", 1001);
        pack.put("name", name);
        pack.put("sellPrice", sellPrice);
        pack.put("showInRShop", 1);
        GiftPackageDao.getInstance().insert(pack);
        String found = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5001\"}");
        SdkCustomer member = new Gson().fromJson(JsonParser.parseString(found).getAsJsonObject().get("data"), SdkCustomer.class);
        // A plain Activity built and set up by Robolectric stands as the caller, so the
        // navigator's intent can be read from its shadow and launched.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openBuyGiftPackage(host, member);
        Activity buy = Launch.launch(shadowOf(host).getNextStartedActivity());
        Launch.idle(1);
        return buy;
    }
}
