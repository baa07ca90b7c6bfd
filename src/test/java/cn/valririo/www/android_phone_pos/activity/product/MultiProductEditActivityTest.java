/*
 * Checks the multi-product editor reached from a style's single-product screen. A server stub
 * supplies two products of style A100 in the red colour whose uid 501 appears in their barcodes,
 * sizes S and M, and colour and size bases are written through the DAO. Each test walks from the
 * edit list to the single screen and then the editor, changes the colour choice in a picker whose
 * result is handed back by hand, and saves. It then searches the synced product data for barcodes
 * built from the style code, the colour uid and the size uid.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.dao.ProductColorSizeBaseDao;
import cn.garravan.valririo.sync.entity.SyncProductColorSizeBase;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MultiProductEditActivityTest {

    /**
     * Builds one product as JSON for the server stub: category 103, the red colour's name in
     * attribute1 and the given size in attribute2. It puts style code A100 in attribute4 and
     * attribute5 and makes the barcode A100-501 plus the size, so S gives A100-501S, the row the
     * tests tap.
     */
    private static String styleProduct(long uid, String size) {
        return "{\"uid\":" + uid + ",\"userId\":1001,\"categoryUid\":103,\"sdkCategory\":{\"uid\":103,\"parentUid\":0,\"name\":\"日用品\"},"
                + "\"name\":\"条纹T恤\",\"barcode\":\"A100-501" + size + "\",\"buyPrice\":30,\"sellPrice\":59,\"stock\":5,\"enable\":1,"
                + "\"attribute1\":\"红\",\"attribute2\":\"" + size + "\",\"attribute4\":\"A100\",\"attribute5\":\"A100\",\"attribute8\":\"1\"}";
    }

    /**
     * Stores a colour or size base for user 1001 through the DAO singleton; the tests pass type 1
     * for colours and type 2 for sizes, and these uids are the numbers the expected barcodes are
     * built from.
     */
    private static void colorSize(long uid, int type, String name) {
        SyncProductColorSizeBase base = new SyncProductColorSizeBase();
        base.setUserId(1001);
        base.setUid(uid);
        base.setType(type);
        base.setName(name);
        ProductColorSizeBaseDao.getInstance().insert(base);
    }

    @Test
    public void aNewColourOfTheStyleAddsOneProductASize() throws Exception {
        // a clothing shop's style A100 in red, sizes S and M (the shop's colours and sizes: red, blue, S, M)
        SignedInShop.stub("valririo-api2/auth/pad/products/insertorupdate", "{\"account\":\"demo\",\"sdkProducts\":["
                + styleProduct(210001L, "S") + "," + styleProduct(210002L, "M") + "]}");
        SignedInShop.signIn();
        RamState.user.setIndustry("服装鞋帽");
        colorSize(501L, 1, "红");
        colorSize(502L, 1, "蓝");
        colorSize(511L, 2, "S");
        colorSize(512L, 2, "M");
        Activity list = EditProductSelectActivityTest.editList(103L);
        EditProductSelectActivityTest.tapRow(list, "A100-501S");
        Activity single = Launch.follow(list, 1);
        single.findViewById(R.id.editSameProductBtn).performClick();
        Activity multi = Launch.follow(single, 1);
        assertEquals(MultiProductEditActivity.class, multi.getClass());
        // blue checked among the colours
        multi.findViewById(R.id.colorLl).performClick();
        Activity colours = Launch.follow(multi, 1);
        ListView items = colours.findViewById(R.id.item_ls);
        // Position 1 is the entry the test treats as blue; red, the style's existing colour, is
        // left as it is.
        items.setItemChecked(1, true);
        // Robolectric does not deliver the picker's result on its own, so the result code and
        // intent set by the ok click are passed back to the editor together with the intent the
        // editor started.
        colours.findViewById(R.id.ok_btn).performClick();
        shadowOf(multi).receiveResult(shadowOf(multi).getNextStartedActivityForResult().intent,
                shadowOf(colours).getResultCode(), shadowOf(colours).getResultIntent());
        Launch.idle(1);
        // Screen texts are captured before saving only so they can go into the failure message
        // below.
        String shown = Launch.texts(multi).toString();
        multi.findViewById(R.id.right_tv).performClick();
        Launch.idle(3);
        // Saving brings up a dialog in front of the editor, and its finish button is what lets the
        // editor finish, as the next assertion checks.
        Launch.withText(Launch.dialogInFront(multi).getWindow().getDecorView(), multi.getString(R.string.finish)).performClick();
        Launch.idle(1);
        assertTrue(multi.isFinishing());
        String products = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SyncProduct\"}");
        String styles = java.util.regex.Pattern.compile("\"barcode\":\"A100[^\"]*\"").matcher(products).results()
                .map(java.util.regex.MatchResult::group).collect(java.util.stream.Collectors.joining(","));
        // New products take the barcode style, dash, colour uid, size uid: A100 with blue 502 and
        // size 511 gives A100-502511, and size 512 gives A100-502512. On failure, the message
        // lists every A100 barcode found and the texts the editor showed.
        assertTrue(styles + " " + shown, products.contains("\"barcode\":\"A100-502511\""));
        assertTrue(products.contains("\"barcode\":\"A100-502512\""));
    }

    @Test
    public void aColourUncheckedAgainAddsNoProduct() throws Exception {
        SignedInShop.stub("valririo-api2/auth/pad/products/insertorupdate", "{\"account\":\"demo\",\"sdkProducts\":["
                + styleProduct(210001L, "S") + "," + styleProduct(210002L, "M") + "]}");
        SignedInShop.signIn();
        RamState.user.setIndustry("服装鞋帽");
        colorSize(501L, 1, "红");
        colorSize(502L, 1, "蓝");
        colorSize(511L, 2, "S");
        colorSize(512L, 2, "M");
        Activity list = EditProductSelectActivityTest.editList(103L);
        EditProductSelectActivityTest.tapRow(list, "A100-501S");
        Activity single = Launch.follow(list, 1);
        single.findViewById(R.id.editSameProductBtn).performClick();
        Activity multi = Launch.follow(single, 1);
        // blue checked among the colours, then unchecked again
        for (boolean blue : new boolean[] {true, false}) {
            // Each pass reopens the picker and hands its result back; the first pass checks
            // position 1 and the second clears it, so blue is unchecked again before saving.
            multi.findViewById(R.id.colorLl).performClick();
            Activity colours = Launch.follow(multi, 1);
            ((ListView) colours.findViewById(R.id.item_ls)).setItemChecked(1, blue);
            colours.findViewById(R.id.ok_btn).performClick();
            shadowOf(multi).receiveResult(shadowOf(multi).getNextStartedActivityForResult().intent,
                    shadowOf(colours).getResultCode(), shadowOf(colours).getResultIntent());
            Launch.idle(1);
        }
        multi.findViewById(R.id.right_tv).performClick();
        Launch.idle(3);
        String products = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SyncProduct\"}");
        // A100-5025 is the prefix that a barcode for colour 502 with size 511 or 512 would start
        // with, so one absence check covers both sizes.
        assertFalse(products.contains("\"barcode\":\"A100-5025"));
    }
}
