/*
 * Callbacks for a positioned item: binding two images, handling clicks and long clicks.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.widget.ImageView;

public interface MenuItemListener {
    void bindImages(int position, ImageView image1, ImageView image2);

    void onItemClick(int position);

    void onItemLongClick(int position);
}
