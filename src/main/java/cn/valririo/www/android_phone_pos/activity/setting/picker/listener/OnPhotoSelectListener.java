package cn.valririo.www.android_phone_pos.activity.setting.picker.listener;

import cn.valririo.www.android_phone_pos.activity.setting.picker.entity.ImageItem;

/**
 * The check box of a picture is about to toggle (isCheck: it is checked now). Returning false
 * keeps the selection unchanged.
 */
public interface OnPhotoSelectListener {
    boolean onPhotoSelect(int pos, ImageItem imageItem, boolean isCheck, int selectedCount);
}
