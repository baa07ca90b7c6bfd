/*
 * Shows one picture full-size from the path in the bundle extra. Its button acts by caller: from
 * the picker it returns the picture's index as the selection; otherwise it posts an ImageGotEvent
 * with the index and path on the Otto bus, then returns RESULT_OK with no data. Back returns
 * RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.valririo.www.android_phone_pos.activity.comm.ImageGotEvent;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.utils.ThumbnailLoader;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.otto.BusProvider;

/**
 * 图片预览：大图显示一张图片。
 * <p>
 * Extra "bundle": "PATHS" (the file), "ARG_CURRENT_ITEM" (its index), "ARG_TAG" (caller),
 * "ARG_FROM" (1: from the picker), "ARG_TARGET". From the picker the button selects the picture
 * (RESULT_OK with "ARG_CURRENT_ITEM"); from a product screen it makes the picture the cover
 * (ImageGotEvent type 2 with index and path).
 */
public class ImageEditActivity extends BaseActivity {

    /**
     * The size passed to ThumbnailLoader.decode for the preview image.
     */
    private static final int PREVIEW_SIZE_PX = 1080;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        // A missing bundle becomes an empty one, so path is null, the index is -1 and the screen
        // acts as not coming from the picker.
        if (bundle == null) {
            bundle = new Bundle();
        }
        final String path = bundle.getString("PATHS");
        final int index = bundle.getInt("ARG_CURRENT_ITEM", -1);
        // Any ARG_FROM value other than 1, including a missing one, selects the set-cover
        // behaviour.
        final boolean fromPicker = bundle.getInt("ARG_FROM", 0) == 1;

        ImageView imageIv = findViewById(R.id.image_iv);
        if (path != null) {
            // When there is no path or the decode returns null, the image view keeps what the
            // layout gives it.
            Bitmap bitmap = ThumbnailLoader.decode(path, PREVIEW_SIZE_PX);
            if (bitmap != null) {
                imageIv.setImageBitmap(bitmap);
            }
        }

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        Button okBtn = findViewById(R.id.ok_btn);
        // The button text follows the same choice as the click handler, so what it says matches
        // what it does.
        okBtn.setText(fromPicker ? R.string.photo_picker_select : R.string.photo_set_cover);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the index goes back to the picker, which already holds the paths.
                if (fromPicker) {
                    Intent data = new Intent();
                    data.putExtra("ARG_CURRENT_ITEM", index);
                    setResult(Activity.RESULT_OK, data);
                } else {
                    // Product screens receive the cover through the bus, not through the result
                    // intent, so they must be registered on the bus to get it.
                    BusProvider.getInstance().post(new ImageGotEvent(2, index, 0, path));
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });
    }
}
