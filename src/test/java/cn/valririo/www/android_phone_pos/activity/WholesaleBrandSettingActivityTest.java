/*
 * Drives the product settings screens from the drawer's settings. It adds a brand and a category
 * through their input dialogs, then checks each where it should end up. The brand is checked in
 * the server's entity list and in the app's database. The category is checked in the database and
 * on the categories screen, which is still open.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.ProductBrandDao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WholesaleBrandSettingActivityTest {

    /** The drawer's settings, product settings, brands, add: the brand is saved on the server and in the app's database. */
    @Test
    public void addsABrand() throws Exception {
        Activity settings = WholesaleUserAddActivityTest.openSettings();
        settings.findViewById(R.id.product_setting_ll).performClick();
        Activity productSettings = Launch.launch(shadowOf(settings).getNextStartedActivity());
        productSettings.findViewById(R.id.brand_setting_ll).performClick();
        Activity brands = Launch.launch(shadowOf(productSettings).getNextStartedActivity());
        // The top-right icon opens the name input dialog; the latest dialog shown is taken as that
        // one.
        brands.findViewById(R.id.rightIv).performClick();
        Launch.idle(1);
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.contentEt)).setText("康师傅");
        input.findViewById(R.id.saveBtn).performClick();
        Launch.idle(3);

        // Asks the stub server's sync endpoint for the first 50 brands; a brand beyond that page
        // would not be found.
        String stored = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SdkProductBrand\",\"curPage\":1,\"pageSize\":50}");
        assertTrue(stored, stored.contains("\"name\":\"康师傅\""));
        // The brand must also be in the app's own database, not only on the server.
        assertTrue(ProductBrandDao.getInstance().queryBrands(null, null).stream().anyMatch(b -> "康师傅".equals(b.getName())));
    }

    /** Product settings, categories, add: 调味品 is stored on the server, the push brings it to the till, and the open categories screen lists it. */
    @Test
    public void addsACategory() throws Exception {
        Activity settings = WholesaleUserAddActivityTest.openSettings();
        settings.findViewById(R.id.product_setting_ll).performClick();
        Activity productSettings = Launch.launch(shadowOf(settings).getNextStartedActivity());
        productSettings.findViewById(R.id.category_setting_ll).performClick();
        Activity categories = Launch.launch(shadowOf(productSettings).getNextStartedActivity());
        categories.findViewById(R.id.rightIv).performClick();
        Launch.idle(1);
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.contentEt)).setText("调味品");
        input.findViewById(R.id.saveBtn).performClick();
        // The category reaches the screen only once the push arrives, so the test idles and lays
        // the screen out again up to five times.
        for (int i = 0; i < 5 && !Launch.texts(categories).contains("调味品"); i++) {
            Launch.idle(1);
            NewWholesaleMainActivityTest.layout(categories);
        }

        // Exactly one row: an added category that was also stored twice would fail here.
        assertTrue(CategoryDao.getInstance().queryCategories("name=?", new String[]{"调味品"}).size() == 1);
        assertTrue(Launch.texts(categories).toString(), Launch.texts(categories).contains("调味品"));
    }
}
