/*
 * Callbacks keyed by product uid: binding two images, image clicks, selecting and removing
 * products.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.widget.ImageView;

public interface ProductImageListener {
    void bindImages(long uid, ImageView image1, ImageView image2);

    void onImageClick(long productUid);

    void onSelect(long productUid);

    void onRemove(long productUid);
}
