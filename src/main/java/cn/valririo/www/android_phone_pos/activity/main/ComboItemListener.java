package cn.valririo.www.android_phone_pos.activity.main;

import android.widget.ImageView;

/** Actions on a combo row of the product list, by row position. */
public interface ComboItemListener {
    /** Remove one of this combo from the cart. */
    void onSubtract(int position);

    /** Add this combo (the images are the row's cover and detail marks, for animations). */
    void onAdd(int position, ImageView productIv, ImageView detailIv);

    /** The quantity of the row was tapped. */
    void onCountClick(int position);

    /** The row's image was tapped (nothing beyond the row's own actions by default). */
    default void onImageClick(int position) {
    }

    /** The row's remove mark was tapped: one less of it, as onSubtract. */
    default void onDelClick(int position) {
        onSubtract(position);
    }

    /** The row itself was tapped: one more of it, as onAdd. */
    default void onItemClick(int position, ImageView productIv, ImageView detailIv) {
        onAdd(position, productIv, detailIv);
    }
}
