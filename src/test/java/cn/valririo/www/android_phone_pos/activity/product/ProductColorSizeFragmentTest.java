/*
 * Tests the multi-colour tab of the add screen for a clothing shop. It seeds two colours and two
 * sizes into the local colour/size table, then picks one colour and both sizes, sets one unified
 * price and saves. It expects one product per size in the product sync. colorSize writes the seed
 * rows, and pick drives each list screen the add screen starts and returns its answer. The
 * barcodes checked join the goods number with the colour uid and the size uid.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.util.ActivityNavigator;
import app.data.dao.ProductColorSizeBaseDao;
import cn.garravan.valririo.sync.entity.SyncProductColorSizeBase;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductColorSizeFragmentTest {

    /**
     * The test seeds colours as type 1 and sizes as type 2. The uid given here is what later shows
     * up inside the product barcode.
     */
    private static void colorSize(long uid, int type, String name) {
        SyncProductColorSizeBase base = new SyncProductColorSizeBase();
        base.setUserId(1001);
        base.setUid(uid);
        base.setType(type);
        base.setName(name);
        ProductColorSizeBaseDao.getInstance().insert(base);
    }

    /** Picks the rows of the list screen that add started, and hands add its answer. */
    private static void pick(Activity add, int... rows) throws Exception {
        Activity list = Launch.follow(add, 1);
        ListView items = list.findViewById(R.id.item_ls);
        for (int row : rows) {
            // A multi-choice list only marks rows and needs its OK button to answer. A
            // single-choice list answers on the item click itself.
            if (items.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                items.setItemChecked(row, true);
            } else {
                items.performItemClick(items.getChildAt(row), row, 0);
            }
        }
        // The OK click is skipped when the list has no such button, or when a single-choice click
        // has already finished the list.
        if (list.findViewById(R.id.ok_btn) != null && !list.isFinishing()) {
            list.findViewById(R.id.ok_btn).performClick();
        }
        // The list's result goes back to the add screen by hand, with the intent the add screen
        // started, so its onActivityResult sees the picks.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
                shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Launch.idle(1);
    }

    @Test
    public void aStyleInTwoSizesAddsOneProductASize() throws Exception {
        // a clothing shop (its colours red and blue, sizes S and M): "add product", the multi-colour tab
        SignedInShop.signIn();
        // The industry is set on the in-memory user before the add screen is opened, so the screen
        // starts as a clothing shop's would.
        RamState.user.setIndustry("服装鞋帽");
        colorSize(601L, 1, "红");
        colorSize(602L, 1, "蓝");
        colorSize(611L, 2, "S");
        colorSize(612L, 2, "M");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openProductAdd(host, null);
        Activity add = Launch.follow(host, 1);
        add.findViewById(R.id.multi_color_tv).performClick();
        Launch.idle(1);
        ((TextView) add.findViewById(R.id.goodsNoEt)).setText("B200");
        ((TextView) add.findViewById(R.id.nameEt)).setText("格子衬衫");
        add.findViewById(R.id.categoryLl).performClick();
        pick(add, 2);
        add.findViewById(R.id.colorLl).performClick();
        // Row 0 of the colour list is taken as red, uid 601. Rows 0 and 1 of the size list are S
        // and M, uids 611 and 612, as the barcodes asserted below show.
        pick(add, 0);
        add.findViewById(R.id.sizeLl).performClick();
        pick(add, 0, 1);
        ((CheckBox) add.findViewById(R.id.unifyPriceCb)).setChecked(true);
        ((TextView) add.findViewById(R.id.sellPriceEt)).setText("89");
        ((TextView) add.findViewById(R.id.buyPriceEt)).setText("40");
        add.findViewById(R.id.right_tv).performClick();
        Launch.idle(3);
        String products = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SyncProduct\"}");
        // Goods number B200, colour 601 and size 611 give B200601611. Size M, 612, gives
        // B200601612, so two sizes yield two products.
        assertTrue(products.contains("\"barcode\":\"B200601611\""));
        assertTrue(products.contains("\"barcode\":\"B200601612\""));
    }
}
