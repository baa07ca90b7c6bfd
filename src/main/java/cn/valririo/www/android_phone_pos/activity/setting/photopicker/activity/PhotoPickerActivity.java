/*
 * Hosts the photo picker fragment in a screen with a title bar, passing it the launch options from
 * the intent with their defaults. When the activity is recreated, it reuses the fragment already
 * added under the tag picker. submit reads the selected paths and ids from the fragment, echoes
 * ARG_TARGET and finishes with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.valririo.www.android_phone_pos.activity.setting.photopicker.fragment.PhotoPickerFragment;
import cn.valririo.www.android_phone_pos.base.BaseFragmentActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 图片选择：从相册（按文件夹）或相机选择图片。
 * <p>
 * Extras: "MAX_COUNT" (default 9), "SHOW_CAMERA" (true), "SHOW_GIF" (false), "column" (3),
 * "SELECTED_PHOTOS" / "SELECTED_PHOTO_IDS" (already chosen), "ARG_TARGET". The result (RESULT_OK)
 * carries "SELECTED_PHOTOS" (paths) and "SELECTED_PHOTO_IDS" (media ids) in selection order.
 */
public class PhotoPickerActivity extends BaseFragmentActivity {

    /**
     * These key names are used for the extras both going in and coming back.
     */
    public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    public static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    public static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    public static final String EXTRA_COLUMN = "column";
    public static final String EXTRA_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    public static final String EXTRA_SELECTED_PHOTO_IDS = "SELECTED_PHOTO_IDS";
    public static final String EXTRA_TARGET = "ARG_TARGET";

    /** Title bar parts that the picker fragment uses for the folder list. */
    public ImageView arrowImage;
    public View titleLayout;
    public TextView titleText;

    /**
     * This is set in onCreate, either found or new, so submit can rely on it.
     */
    private PhotoPickerFragment pickerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);

        titleLayout = findViewById(R.id.title_ll);
        titleText = findViewById(R.id.title_tv);
        arrowImage = findViewById(R.id.arrow_iv);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        Intent intent = getIntent();
        // The defaults apply to missing extras: up to 9 pictures, camera shown, GIFs hidden and 3
        // columns. Missing selection lists stay null.
        int maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 9);
        boolean showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        boolean showGif = intent.getBooleanExtra(EXTRA_SHOW_GIF, false);
        int column = intent.getIntExtra(EXTRA_COLUMN, 3);
        ArrayList<String> photos = intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
        ArrayList<Integer> photoIds = intent.getIntegerArrayListExtra(EXTRA_SELECTED_PHOTO_IDS);
        int target = intent.getIntExtra(EXTRA_TARGET, 0);

        // After recreation the fragment manager restores the fragment under this tag. Reusing it
        // avoids adding a second picker over the first.
        pickerFragment = (PhotoPickerFragment) getSupportFragmentManager().findFragmentByTag("picker");
        if (pickerFragment == null) {
            pickerFragment = PhotoPickerFragment.newInstance(showCamera, showGif, column, maxCount, photos, photoIds, target);
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, pickerFragment, "picker")
                .commit();
            // Running the commit now puts the fragment in place before onCreate returns.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /** Returns the chosen pictures to the caller. */
    public void submit() {
        // The paths come from the fragment's adapter and the ids from the fragment itself, so both
        // reflect the current selection.
        Intent data = new Intent();
        ArrayList<String> paths = pickerFragment.getPhotoAdapter().getSelectedImages();
        data.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, paths);
        data.putIntegerArrayListExtra(EXTRA_SELECTED_PHOTO_IDS, pickerFragment.getSelectedIds());
        // The target is read again from the launch intent and sent back unchanged, so the caller
        // can route the result.
        data.putExtra(EXTRA_TARGET, getIntent().getIntExtra(EXTRA_TARGET, 0));
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
