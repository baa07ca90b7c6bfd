package cn.valririo.www.android_phone_pos.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Full-screen loading layer of {@code BaseActivity.showLoading}: a popup over the window that
 * takes every touch while a request runs, so nothing underneath can be pressed twice.
 */
public class LoadingPopup extends PopupWindow {

    public LoadingPopup(View contentView, int width, int height) {
        super(contentView, width, height, false);
        setTouchable(true);
        setOutsideTouchable(false);
        setClippingEnabled(false);
    }
}
