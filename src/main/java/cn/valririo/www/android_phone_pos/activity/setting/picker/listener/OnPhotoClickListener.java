package cn.valririo.www.android_phone_pos.activity.setting.picker.listener;

import android.view.View;

/** A picture of the grid was tapped (pos counts the camera cell when it is shown). */
public interface OnPhotoClickListener {
    void onPhotoClick(View v, int pos, boolean showCamera, int selectedCount);
}
