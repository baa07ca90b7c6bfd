/*
 * Checks that selling a pass product to a member at checkout makes the server list one more pass
 * for that member. passes() reads the member's attached info from a stubbed endpoint and counts
 * its passes. The test takes that count before the sale, sells through MainActivity and the
 * checkout helpers of CheckoutNewActivityTest, and compares the count afterwards.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.dao.PassProductPromotionDao;
import cn.garravan.valririo.sync.entity.SyncPassProduct;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivityTest;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PassProductSaleTest {

    private static int passes() throws Exception {
        String info = SignedInShop.stub("valririo-api/pos/v1/customer/queryAttachedInfo", "{\"customerUid\":5001,\"needPassProduct\":1}");
        // Counts the key's text rather than parsing JSON. With limit -1 the split keeps trailing
        // empty pieces, so n keys always give n+1 pieces, even when a key ends the string: two
        // keys give 3 pieces, so the result is 2.
        return info.split("\"passProductUid\"", -1).length - 1;
    }

    /** A pass product of the sale screen's pass category sold to the member at checkout: the server gives the member the pass. */
    @Test
    public void passSoldToTheMemberIsTheMembers() throws Exception {
        SignedInShop.signIn();
        SignedInShop.sync(SyncPassProduct.class);
        // the pass is offered for sale as its product (nothing syncs this table)
        ContentValues offer = new ContentValues();
        offer.put("uid", 1);
        offer.put("passProductUid", 1401);
        offer.put("productUid", 200005);
        offer.put("enable", 1);
        PassProductPromotionDao.getInstance().insert(offer);
        // The count is taken before the sale, so the assertion depends only on the change and not
        // on what the stub already holds.
        int before = passes();
        // Empties the application's queue of started activities, so that only screens started from
        // here on stay queued.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Puts the first pass product straight onto the sale; get(0) needs the synced table to
        // yield at least one pass.
        RamState.sessionData.addProduct(RamState.sessionData.passProducts.get(0));
        Launch.idle(2);
        Activity checkout = CheckoutNewActivityTest.checkoutOf(main);
        CheckoutNewActivityTest.memberAtCheckout(checkout, "M5001");
        checkout.findViewById(R.id.finish_btn).performClick();
        Launch.idle(3);

        // One more pass, not an absolute number, because the stub may already hold passes.
        assertEquals(before + 1, passes());
    }
}
