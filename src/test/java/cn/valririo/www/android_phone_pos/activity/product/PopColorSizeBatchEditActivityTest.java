/*
 * Tests the colour-size batch editor over RamState.colorSizeProducts, the static list of sku
 * entries it edits in place. A price typed after choosing one colour reaches only that colour's
 * skus. A stock entry by a cashier lacking the stock right changes nothing and returns no OK
 * result.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.ColorSizeProduct;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductColorSize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopColorSizeBatchEditActivityTest {

    /**
     * Builds a colour or size spec whose number is its id written as text, so 601 gets number 601.
     */
    private static SdkProductColorSize spec(long id, String name) {
        SdkProductColorSize spec = new SdkProductColorSize();
        spec.setId(id);
        spec.setName(name);
        spec.setNumber(String.valueOf(id));
        return spec;
    }

    /**
     * Wraps a new product as a sku, with the colour in attribute1 and the size in attribute2;
     * price and stock keep whatever SdkProduct starts with.
     */
    private static ColorSizeProduct sku(long uid, String color, String size) {
        SdkProduct product = new SdkProduct(uid);
        product.setAttribute1(color);
        product.setAttribute2(size);
        ColorSizeProduct sku = new ColorSizeProduct();
        sku.setSdkProduct(product);
        return sku;
    }

    @Test
    public void thePriceEnteredForOneColourGoesToItsSizesOnly() throws Exception {
        // a style being added in red S, red M and blue S (ActivityNavigator.openColorSizeBatchEdit)
        SignedInShop.signIn();
        // The list is static, so each test replaces it instead of adding to entries left behind by
        // another test.
        RamState.colorSizeProducts = new ArrayList<>();
        RamState.colorSizeProducts.add(sku(1L, "红", "S"));
        RamState.colorSizeProducts.add(sku(2L, "红", "M"));
        RamState.colorSizeProducts.add(sku(3L, "蓝", "S"));
        ArrayList<SdkProductColorSize> colors = new ArrayList<>();
        colors.add(spec(601L, "红"));
        colors.add(spec(602L, "蓝"));
        ArrayList<SdkProductColorSize> sizes = new ArrayList<>();
        sizes.add(spec(611L, "S"));
        sizes.add(spec(612L, "M"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Type 2 with colour and size lists and 0 as the last argument opens the path that the
        // price assertions below exercise; the second test uses type 1 for stock.
        ActivityNavigator.openColorSizeBatchEdit(host, 2, colors, sizes, 0);
        Activity batch = Launch.follow(host, 1);
        batch.findViewById(R.id.colorRl).performClick();
        Activity selector = Launch.follow(batch, 1);
        ListView items = selector.findViewById(R.id.itemLs);
        // Clicking position 0 of the selector chooses red, the first colour given; its result is
        // then handed back to the batch screen by hand, since Robolectric does not deliver it.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        shadowOf(batch).receiveResult(shadowOf(batch).getNextStartedActivityForResult().intent,
                shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        Launch.idle(1);
        assertEquals("红", ((TextView) batch.findViewById(R.id.colorTv)).getText().toString());
        ((TextView) batch.findViewById(R.id.sellPriceInputTv)).setText("99");
        app.util.DeviceUtil.resetClickTime();
        batch.findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
        assertEquals(Activity.RESULT_OK, shadowOf(batch).getResultCode());
        // compareTo is used so that a scale difference such as 99 against 99.00 still counts as
        // equal; skus 1 and 2 are red and get 99.
        assertEquals(0, new BigDecimal(99).compareTo(RamState.colorSizeProducts.get(0).getSdkProduct().getSellPrice()));
        assertEquals(0, new BigDecimal(99).compareTo(RamState.colorSizeProducts.get(1).getSdkProduct().getSellPrice()));
        // Sku 3 is blue, outside the chosen colour, so its price still compares equal to zero.
        assertEquals(0, BigDecimal.ZERO.compareTo(RamState.colorSizeProducts.get(2).getSdkProduct().getSellPrice()));
    }

    @Test
    public void aCashierWithoutTheStockRightCannotSetTheStockOfAllSizes() throws Exception {
        // the batch stock entry (type 1) opened by a cashier whose stock-edit right is switched off
        SignedInShop.signIn();
        // Turns off the stock-edit right by setting enable to 0 on the logged-in cashier's auth
        // whose uid is AUTHID_EDIT_PRODUCT_STOCK; other rights stay as signIn left them.
        for (SdkCashierAuth auth : RamState.cashierData.getLoginCashier().getSdkCashierAuths()) {
            if (auth.getSdkAuth().getUid() == SdkCashierAuth.AUTHID_EDIT_PRODUCT_STOCK) {
                auth.setEnable(0);
            }
        }
        RamState.colorSizeProducts = new ArrayList<>();
        RamState.colorSizeProducts.add(sku(1L, "红", "S"));
        RamState.colorSizeProducts.add(sku(2L, "红", "M"));
        // Stocks 5 and 7 are the values the assertions expect to survive the refused entry of 50.
        RamState.colorSizeProducts.get(0).getSdkProduct().setStock(new BigDecimal(5));
        RamState.colorSizeProducts.get(1).getSdkProduct().setStock(new BigDecimal(7));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openColorSizeBatchEdit(host, 1, new ArrayList<>(), new ArrayList<>(), -1);
        Activity batch = Launch.follow(host, 1);
        ((TextView) batch.findViewById(R.id.stockInputTv)).setText("50");
        app.util.DeviceUtil.resetClickTime();
        batch.findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
        assertEquals(0, new BigDecimal(5).compareTo(RamState.colorSizeProducts.get(0).getSdkProduct().getStock()));
        assertEquals(0, new BigDecimal(7).compareTo(RamState.colorSizeProducts.get(1).getSdkProduct().getStock()));
        assertNotEquals(Activity.RESULT_OK, shadowOf(batch).getResultCode());
    }
}
