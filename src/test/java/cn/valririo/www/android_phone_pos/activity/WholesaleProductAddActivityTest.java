package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivityTest;
import cn.valririo.www.android_phone_pos.fragment.MainProductFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.ProductImageDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WholesaleProductAddActivityTest {

    static Activity openAdd() throws Exception {
        return openAdd(NewWholesaleMainActivityTest.openMain());
    }

    /** The main screen's product tab, add. */
    static Activity openAdd(Activity main) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_product);
        Launch.idle(2);
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof MainProductFragment) {
                f.getView().findViewById(R.id.rightIv).performClick();
            }
        }
        return Launch.launch(shadowOf(main).getNextStartedActivity());
    }

    /** The phone's media store, holding one photo: a JPEG under target/ (Robolectric has none). */
    public static class MediaStore extends PhotoPickerActivityTest.MediaStore {
        static final File PHOTO = new File("target/wholesale-product-photo.jpg").getAbsoluteFile();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7, PHOTO.getPath(), "cam", "Camera", 1700000000});
            return cursor;
        }
    }

    /**
     * A new product with its unit's prices (and the customer category's) typed into the unit row, and a photo: saved on
     * the server with them; the photo is stored there as the product's cover image, its row synced with the product's barcode.
     */
    @Test
    public void savesTheProductWithItsUnitPrices() throws Exception {
        Activity main = NewWholesaleMainActivityTest.openMain();
        Activity add = openAdd(main);
        RecyclerView units = fill(add, "农夫山泉550ml", "1.8", "1.2");
        TextView silverCard = units.getChildAt(0).findViewById(R.id.priceEt);
        silverCard.requestFocus();
        silverCard.setText("1.7");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", MediaStore.PHOTO);
        Robolectric.setupContentProvider(MediaStore.class, "media");
        add.findViewById(R.id.productIv).performClick(); // the picture, its add cell, the photo ticked
        Intent toUpload = shadowOf(add).getNextStartedActivityForResult().intent;
        Activity upload = Launch.launch(toUpload);
        ((ViewGroup) upload.findViewById(R.id.pictureGv)).getChildAt(0).findViewById(R.id.iv_product_image).performClick();
        Intent toPicker = shadowOf(upload).getNextStartedActivityForResult().intent;
        Activity picker = Launch.launch(toPicker);
        ((RecyclerView) picker.findViewById(R.id.rv_photos)).getChildAt(1).findViewById(R.id.v_selected).performClick();
        picker.findViewById(R.id.ok_btn).performClick();
        shadowOf(upload).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        upload.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(add).receiveResult(toUpload, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        add.findViewById(R.id.saveBtn).performClick();
        Launch.idle(3);

        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        String stored = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SdkProduct\",\"curPage\":1,\"pageSize\":500}");
        JSONArray rows = new JSONObject(stored).getJSONObject("data").getJSONArray("result");
        JSONObject row = rows.getJSONObject(rows.length() - 1);
        assertEquals("农夫山泉550ml", row.getString("name"));
        assertEquals(1.8, row.getDouble("sellPrice2"), 0);
        assertEquals(1.2, row.getDouble("buyPrice"), 0);
        assertEquals(1.7, row.getJSONArray("sdkProductCustomerPriceList").getJSONObject(0).getDouble("price"), 0);
        String images = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SdkProductImage\",\"curPage\":1,\"pageSize\":500}");
        JSONArray imageRows = new JSONObject(images).getJSONObject("data").getJSONArray("result");
        JSONObject image = imageRows.getJSONObject(imageRows.length() - 1);
        assertEquals(row.getString("barcode"), image.getString("barcode"));
        assertEquals(1, image.getInt("isCover"));
        assertEquals(image.getString("path"), ProductImageDao.getInstance().queryImages("uid=?", new String[]{image.getString("uid")}).get(0).getPath());
        // the product tab shows it with that photo, asked of the image host by its stored path
        ListView products = showInProductTab(main, "农夫山泉550ml");
        View productRow = Launch.withText(products, "农夫山泉550ml");
        while (productRow.getParent() != products) {
            productRow = (View) productRow.getParent();
        }
        assertEquals(image.getString("path"), productRow.findViewById(R.id.img).getTag());
    }

    /**
     * A product saved on the add screen shows in the product tab within seconds, with no manual sync: the push channel
     * tells the till, which syncs it; the selling list opened before it was added lists it too, and it is billed.
     */
    @Test
    public void aSavedProductShowsInTheProductTab() throws Exception {
        Activity main = NewWholesaleMainActivityTest.openMain();
        main.findViewById(R.id.select_product_btn).performClick(); // 开单's product list, open before the product is added
        Launch.idle(1);
        Activity add = openAdd(main);
        fill(add, "李锦记蚝油700g", "20", "14");
        add.findViewById(R.id.saveBtn).performClick();
        showInProductTab(main, "李锦记蚝油700g");
        for (int i = 0; i < 5 && !add.isFinishing(); i++) {
            Launch.idle(1); // the saved message closes the screen after its delay
        }

        assertTrue(add.isFinishing());
        assertTrue(Launch.texts(main).toString(), Launch.texts(main).contains("李锦记蚝油700g"));

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_order);
        Launch.idle(1);
        ListView selling = main.findViewById(R.id.product_ls);
        selling.setSelection(selling.getCount() - 1);
        NewWholesaleMainActivityTest.layout(main);
        assertTrue(Launch.texts(main).toString(), Launch.texts(main).contains("李锦记蚝油700g"));
        NewWholesaleMainActivityTest.pick(main, selling.getCount() - 1, "2");
        main.findViewById(R.id.settle_btn).performClick();
        NewWholesaleMainActivityTest.pay(Launch.launch(NewWholesaleMainActivityTest.started(main)));
        String orders = SignedInShop.stub("zdwlapi/OrderOrTicketZdwlApi/queryProductOrderOrTicketByCondition", "{\"queryType\":1}");
        assertTrue(orders, orders.contains("\"productName\":\"李锦记蚝油700g\",\"productQuantity\":2"));
    }

    /**
     * The brand picker that the add screen opens, recreated by the system from its saved state, hands over to the
     * welcome screen as every screen does: it does not build its brand list first.
     */
    @Test
    public void aRecreatedBrandPickerBuildsNoList() throws Exception {
        Activity add = openAdd();
        add.findViewById(R.id.brandLl).performClick();
        Intent toBrands = shadowOf(add).getNextStartedActivityForResult().intent;
        ActivityController<? extends Activity> brands = Robolectric.buildActivity(BrandAddActivity.class, toBrands).setup();
        assertNotNull(brands.get().findViewById(R.id.brandLs));

        Activity recreated = brands.recreate().get();

        assertTrue(recreated.isFinishing());
        assertNull(recreated.findViewById(R.id.brandLs));
    }

    /** Waits up to five seconds for the product tab to list the product at its end; returns the tab's list. */
    private static ListView showInProductTab(Activity main, String productName) {
        ListView products = null;
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof MainProductFragment) {
                products = f.getView().findViewById(R.id.product_ls);
            }
        }
        for (int i = 0; i < 5 && !Launch.texts(main).contains(productName); i++) {
            Launch.idle(1);
            products.setSelection(products.getCount() - 1); // the list's end, where a new product goes
            NewWholesaleMainActivityTest.layout(main);
        }
        return products;
    }

    /** Types the name and the first unit's wholesale and purchase prices; returns the unit rows. */
    private static RecyclerView fill(Activity add, String productName, String wholesalePrice, String purchasePrice) {
        add.onWindowFocusChanged(true);
        Launch.idle(2);
        TextView name = add.findViewById(R.id.productNameEt);
        name.requestFocus();
        name.setText(productName);
        RecyclerView units = add.findViewById(R.id.productUnitRv);
        units.measure(0, 0);
        units.layout(0, 0, 720, 1280);
        TextView wholesale = units.getChildAt(0).findViewById(R.id.wholesalePriceEt);
        wholesale.requestFocus();
        wholesale.setText(wholesalePrice);
        TextView purchase = units.getChildAt(0).findViewById(R.id.purchasePriceEt);
        purchase.requestFocus();
        purchase.setText(purchasePrice);
        return units;
    }
}
