/*
 * Opens the production category picker directly through ActivityNavigator on a bare host activity,
 * passing two producible uids and category 102. It checks that only the uid of that category is
 * listed. Picking that row and tapping ok must end with RESULT_OK and put the product on the
 * in-memory production order.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProducerCtgProductActivityTest {

    @Test
    public void aProducibleProductOfTheCategoryGoesOnTheProductionOrder() throws Exception {
        // the producible water and noodles; the category 零食 (102) holds the noodles only
        SignedInShop.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openProducerCtgProduct(host, "零食", Arrays.asList(200001L, 200004L), 102L);
        Activity ctg = Launch.follow(host, 1);
        ListView products = ctg.findViewById(R.id.product_lv);
        // Of the two uids passed, only 200004 is in category 102, so a count of one shows the list
        // is filtered by category and not only by the uids given.
        assertEquals(1, products.getAdapter().getCount());
        products.performItemClick(products.getAdapter().getView(0, null, products), 0, 0);
        ctg.findViewById(R.id.ok_tv).performClick();
        Launch.idle(1);
        assertEquals(Activity.RESULT_OK, shadowOf(ctg).getResultCode());
        assertEquals(1, RamState.getProduceProducts().size());
        // The single entry must be the picked uid, which proves that the category screen itself
        // filled RamState.
        assertEquals(200004L, RamState.getProduceProducts().get(0).getProductUid());
    }
}
