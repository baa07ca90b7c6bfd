package cn.valririo.www.android_phone_pos.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A small popup (menus, tips) shown and hidden with the caller's animation style; it takes focus
 * so a touch outside or the back key closes it.
 */
public class AnimPopupWindow extends PopupWindow {

    public AnimPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }
}
