/*
 * Tests the colour picture screen opened with one colour, red with id 601. Tapping the first tile
 * of its first row starts a photo picker for a result. The test answers with two paths and two
 * ids, without any real picker. After ok, the result intent must carry the colour back under
 * intentSelected, with both paths added in order and the first one set as the cover.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkProductColorSize;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ColorPictureActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void thePhotosPickedForAColourComeBackWithTheFirstAsCover() throws Exception {
        // the pictures of a style's colour red (ActivityNavigator.openColorPicture)
        SignedInShop.signIn();
        SdkProductColorSize red = new SdkProductColorSize();
        red.setId(601L);
        red.setName("红");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openColorPicture(host, new ArrayList<>(Arrays.asList(red)));
        Activity pictures = Launch.follow(host, 1);
        RecyclerView rows = pictures.findViewById(R.id.pictureRv);
        // Row 0 is the only colour passed in, and tile 0 of its colorLl is the one tapped to ask
        // for photos.
        ViewGroup tiles = rows.getChildAt(0).findViewById(R.id.colorLl);
        tiles.getChildAt(0).performClick();
        // the photo picker's answer: two photos
        ShadowActivity.IntentForResult picker = shadowOf(pictures).getNextStartedActivityForResult();
        // The answer sets the paths and ids in the same order, so a.jpg goes with id 1 and b.jpg
        // with id 2.
        shadowOf(pictures).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg")))
                .putIntegerArrayListExtra("SELECTED_PHOTO_IDS", new ArrayList<>(Arrays.asList(1, 2))));
        Launch.idle(1);
        pictures.findViewById(R.id.okBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pictures).getResultCode());
        // The cast is unchecked because getSerializableExtra returns a Serializable, hence the
        // SuppressWarnings on this test.
        SdkProductColorSize back = ((ArrayList<SdkProductColorSize>) shadowOf(pictures).getResultIntent().getSerializableExtra("intentSelected")).get(0);
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"), back.getAddImagePaths());
        // The cover is expected to be the first of the two paths in the picker's answer.
        assertEquals("/sdcard/DCIM/a.jpg", back.getCoverImagePath());
    }
}
