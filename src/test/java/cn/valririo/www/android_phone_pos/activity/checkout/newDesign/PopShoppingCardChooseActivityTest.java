/*
 * Pays a table-mode sale with a member's shopping card. The test signs in, syncs the card rules,
 * stubs the recharge route once per card uid for customer 5001, and adds a shoppingcardbasis row
 * tying card rule 901 to the category of the product in the cart. It then opens the checkout from
 * the sale screen, sets member M5001, picks the first listed card and finishes the sale. The
 * stored payment code is read straight from the database.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.DeviceUtil;
import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.DatabaseProvider;
import cn.valririo.www.vo.SdkProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopShoppingCardChooseActivityTest {

    /**
     * Table mode: member M5001 (two 200元购物卡 cards) put on the sale through the checkout's
     * search and detail ("客户登录"); shopping card pay lists the member's cards, and the card
     * chosen pays the sale.
     */
    @Test
    public void memberCardChosenPaysTheSale() throws Exception {
        SignedInShop.signIn();
        SignedInShop.sync(SyncShoppingCardRule.class);
        // Each stub differs only in the uid, 7701 or 7702, each with 200 charged and 20 given.
        for (String uid : new String[]{"7701", "7702"}) {
            SignedInShop.stub("auth/pad/customer/recharge", "{\"customerUid\":5001,\"chargeRuleUid\":801,\"rechargeMoney\":200,\"giftMoney\":20,\"uid\":" + uid + "}");
        }
        AppSettings.tableOrderEnabled = true;
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        SdkProduct water = RamState.sessionData.searchProducts("农夫", 0).get(0);
        RamState.sessionData.addProduct(water);
        // Inserted after the product is in the cart and before the checkout opens, with rule 901
        // and the category of that same product.
        DatabaseProvider.getDatabase().execSQL("INSERT INTO shoppingcardbasis(uid, shoppingCardRuleUid, categoryUid) VALUES (?, ?, ?)",
                new Object[]{9901, 901, water.getCategoryUid()});
        Launch.idle(2);
        Activity checkout = CheckoutNewActivityTest.checkoutOf(main);
        // The member is set before any pay row is tapped, so the card list that opens belongs to
        // M5001.
        CheckoutNewActivityTest.memberAtCheckout(checkout, "M5001");

        DeviceUtil.resetClickTime();
        ((View) Launch.withText(checkout.getWindow().getDecorView(), "购物卡").getParent()).performClick();
        Launch.idle(1);
        Intent open = shadowOf(checkout).getNextStartedActivity();
        Activity choose = Launch.launch(open);
        assertTrue(Launch.texts(choose).toString(), Launch.texts(choose).contains("200元购物卡"));
        ListView list = choose.findViewById(R.id.item_ls);
        // Clicks the first row of the card list, and the chooser's result is then handed to the
        // checkout by hand.
        list.performItemClick(null, 0, 0);
        shadowOf(checkout).receiveResult(open, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        Launch.idle(2);
        checkout.findViewById(R.id.finish_btn).performClick();
        Launch.idle(3);
        assertTrue(checkout.isFinishing());
        // Ordering by ticket id descending and taking the first row reads the payment of the sale
        // just finished, which is expected to carry code 19.
        Cursor c = DatabaseProvider.getDatabase().rawQuery("SELECT p.payMethodCode FROM ticket t JOIN payment p ON p.sn = t.sn ORDER BY t.id DESC", null);
        assertTrue(c.moveToFirst());
        assertEquals(19, c.getInt(0));
        c.close();
    }
}
