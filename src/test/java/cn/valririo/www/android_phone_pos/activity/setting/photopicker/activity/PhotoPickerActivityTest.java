/*
 * Runs the photo picker against a MediaStore provider of its own, registered under the "media"
 * authority. The provider always lists one stored photo, and once the MediaScanner shadow has run
 * it also lists the camera's shot ahead of that photo. The shadow records the scanned path in the
 * provider's static shot field and calls back at once. The @After hook clears that field, so each
 * test starts with only the stored photo. The tests tick cells in the picker's grid, where
 * position 0 is the camera cell, and read the chosen paths and ids from result intents.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.WholesaleUploadPictureActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A product's pictures: the picker lists the phone's photos, and the one ticked goes back to the product. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest {

    /** The phone's media store, holding one photo (Robolectric has none), and the camera's shot once scanned. */
    public static class MediaStore extends ContentProvider {
        /**
         * Path of the last scanned shot, or null before any scan; it is static so the scanner
         * shadow can reach it, which is why it must be cleared after each test.
         */
        static String shot;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection as its columns, and each row holds five
            // values, so a projection of any other size makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (shot != null) {
                // The shot row comes first, with id 8 and a later time value than the stored
                // photo's.
                cursor.addRow(new Object[]{8, shot, "app", "Pictures", 1700000100});
            }
            // The stored photo, id 7: its path and id are what the tests expect back from the
            // picker.
            cursor.addRow(new Object[]{7, "/sdcard/DCIM/Camera/cola.jpg", "cam", "Camera", 1700000000});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, which the provider needs in order to
            // take queries.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's media scanner: it files the new picture in the media store and then calls back. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            // Only the first path is kept, so the store lists at most one shot.
            MediaStore.shot = paths[0];
            // Calls back at once with a null URI instead of after a real scan, so the picker need
            // not wait on the scan.
            callback.onScanCompleted(paths[0], null);
        }
    }

    @After
    public void noShot() {
        MediaStore.shot = null;
    }

    @Test
    @Config(shadows = MediaScanner.class)
    public void cameraShotKeepsTheMaximumCount() throws Exception {
        // Registers MediaStore under the authority "media", which the platform's media store URIs
        // use, so the picker's queries reach it.
        Robolectric.setupContentProvider(MediaStore.class, "media");
        // the phone's camera app
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        // Gives the capture intent an activity to resolve to, so the picker finds a camera app to
        // start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // MAX_COUNT 1 allows one chosen photo, and both selected lists start empty.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoPickerActivity.class)
                .putExtra("MAX_COUNT", 1)
                .putExtra("SELECTED_PHOTOS", new ArrayList<String>())
                .putExtra("SELECTED_PHOTO_IDS", new ArrayList<Integer>());
        Activity picker = Launch.launch(open);

        RecyclerView photos = picker.findViewById(R.id.rv_photos);
        photos.getChildAt(1).findViewById(R.id.v_selected).performClick(); // 1 of 1 chosen
        photos.getChildAt(0).performClick(); // the camera cell; the shot comes back as the camera app returns it
        ShadowActivity.IntentForResult shooting = shadowOf(picker).getNextStartedActivityForResult();
        // Answers the camera request as done, with no data intent.
        shadowOf(picker).receiveResult(shooting.intent, Activity.RESULT_OK, null);
        // Idles two steps so the work queued by the camera's result runs before OK is pressed.
        Launch.idle(2);

        picker.findViewById(R.id.ok_btn).performClick();
        // With one already chosen and MAX_COUNT 1, the result holds only the stored photo, and the
        // toast shows the limit with the count 1.
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/cola.jpg"), shadowOf(picker).getResultIntent().getStringArrayListExtra("SELECTED_PHOTOS"));
        assertEquals("最多只能选择1张图片", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
    }

    @Test
    public void pickerClosedWithOkGoesAwayWithoutACrash() throws Exception {
        Robolectric.setupContentProvider(MediaStore.class, "media");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoPickerActivity.class)
                .putExtra("SELECTED_PHOTOS", new ArrayList<String>())
                .putExtra("SELECTED_PHOTO_IDS", new ArrayList<Integer>());
        // A controller is used instead of Launch.launch so the test can drive pause, stop and
        // destroy itself; no MAX_COUNT is passed here.
        ActivityController<PhotoPickerActivity> picker = Robolectric.buildActivity(PhotoPickerActivity.class, open).setup();
        ((RecyclerView) picker.get().findViewById(R.id.rv_photos)).getChildAt(1).findViewById(R.id.v_selected).performClick();
        picker.get().findViewById(R.id.ok_btn).performClick();

        picker.pause().stop().destroy(); // the picker's fragment goes with it
        // The test passes if the teardown after OK throws nothing, and isDestroyed confirms
        // destroy ran.
        assertTrue(picker.get().isDestroyed());
    }

    @Test
    public void tickedPhotoGoesBackToTheProduct() throws Exception {
        Robolectric.setupContentProvider(MediaStore.class, "media");
        // the product add screen's picture button
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WholesaleUploadPictureActivity.class)
                .putExtra("SELECTED_PHOTOS", new ArrayList<String>())
                .putExtra("SELECTED_PHOTO_IDS", new ArrayList<Integer>());
        Activity upload = Launch.launch(open);
        ((ViewGroup) upload.findViewById(R.id.pictureGv)).getChildAt(0).findViewById(R.id.iv_product_image).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(upload).getNextStartedActivityForResult();
        Activity picker = Launch.launch(asked.intent);

        RecyclerView photos = picker.findViewById(R.id.rv_photos);
        photos.getChildAt(1).findViewById(R.id.v_selected).performClick(); // 0 is the camera
        picker.findViewById(R.id.ok_btn).performClick();
        // Hands the picker's result to the upload screen, which returns the chosen photos as its
        // own result when it is left with back.
        shadowOf(upload).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        upload.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        Intent result = shadowOf(upload).getResultIntent();
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/cola.jpg"), result.getStringArrayListExtra("SELECTED_PHOTOS"));
        // Id 7 is the stored photo's id in MediaStore, so the upload screen must pass ids along
        // with paths.
        assertEquals(Arrays.asList(7), result.getIntegerArrayListExtra("SELECTED_PHOTO_IDS"));
    }
}
