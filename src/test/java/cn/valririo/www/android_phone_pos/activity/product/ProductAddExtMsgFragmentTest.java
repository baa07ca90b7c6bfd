/*
 * Checks that the "more info" part of the add screen is saved with a new product. It reuses
 * ProductAddNewActivityTest.filledIn for barcode, name, price and category, ticks the extra box,
 * and sets a member price and a description. It then saves and looks for both values in the
 * stubbed product sync.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProductAddExtMsgFragmentTest {

    @Test
    public void theMoreInfoOfANewProductIsSavedWithIt() throws Exception {
        // the add screen's "more info": a member price without member discount, and a description
        SignedInShop.signIn();
        Activity add = ProductAddNewActivityTest.filledIn("6900000000055", "测试柠檬茶500ml");
        ((CheckBox) add.findViewById(R.id.extMsgCb)).setChecked(true);
        ((CheckBox) add.findViewById(R.id.customerDiscountCb)).setChecked(false);
        ((TextView) add.findViewById(R.id.customer_price_et)).setText("3.2");
        ((TextView) add.findViewById(R.id.description_et)).setText("夏季新品");
        add.findViewById(R.id.right_tv).performClick();
        Launch.idle(3);
        String products = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SyncProduct\"}");
        int at = products.indexOf("测试柠檬茶500ml");
        // The check is greater than 0 rather than not -1: the name sits inside a JSON string, so a
        // real hit can never start at index 0.
        assertTrue(at > 0);
        assertTrue(products.contains("\"description\":\"夏季新品\"") && products.contains("\"customerPrice\":3.2"));
    }
}
