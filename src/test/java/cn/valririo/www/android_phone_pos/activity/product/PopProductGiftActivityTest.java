/*
 * Checks that the gift popup opened for product 200002 with quantity 0 shows 0. It also checks
 * that the quantity typed comes back in the result intent as a serialized Product under the key
 * product.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopProductGiftActivityTest {

    @Test
    public void theGiftQuantityEnteredComesBackWithTheProduct() throws Exception {
        // the product detail's "gift" for the cola (a gift line of quantity 0 at first)
        SignedInShop.signIn();
        // A bare activity is the host that openProductGift starts the popup from.
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openProductGift(detail, new Product(ProductDao.getInstance().findByUid(200002L), BigDecimal.ZERO));
        Activity gift = Launch.follow(detail, 1);
        // The field shows 0 before anything is typed, matching the quantity the Product was built
        // with.
        assertEquals("0", ((TextView) gift.findViewById(R.id.gift_qty_tv)).getText().toString());
        ((TextView) gift.findViewById(R.id.gift_qty_tv)).setText("2");
        app.util.DeviceUtil.resetClickTime();
        gift.findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
        assertEquals(Activity.RESULT_OK, shadowOf(gift).getResultCode());
        // The returned Product is read back from the serializable extra product; uid 200002 and
        // quantity 2 show it is the same product carrying the typed quantity.
        Product back = (Product) shadowOf(gift).getResultIntent().getSerializableExtra("product");
        assertEquals(200002L, back.getSdkProduct().getUid());
        assertEquals(0, new BigDecimal(2).compareTo(back.getQty()));
    }
}
