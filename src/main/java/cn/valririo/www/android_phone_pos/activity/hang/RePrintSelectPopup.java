/*
 * Shows a small popup of three print choices (table, kitchen, label) centred just above an anchor
 * view, and reports the tapped choice to a listener. The constructor inflates the layout, makes
 * this object the click handler for all three text views and builds the window, so onClick tells
 * the choices apart by view id. Each tap sends its type code and then closes the popup. Both
 * showAbove and dismissPopup first check isShowing, so calling either twice in a row does nothing
 * the second time.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.common.util.ViewUtil;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.AnimPopupWindow;

public final class RePrintSelectPopup implements View.OnClickListener {

    private final PopupWindow popupWindow;
    private final View contentView;
    private final RePrintSelectListener listener;

    public interface RePrintSelectListener {
        /** type: 0 = table, 1 = kitchen, 2 = label */
        void onPrintTypeSelected(int type);
    }

    public RePrintSelectPopup(Activity activity, RePrintSelectListener rePrintSelectListener) {
        this.listener = rePrintSelectListener;

        View view = LayoutInflater.from(activity).inflate(R.layout.pop_reprint_select, null);
        this.contentView = view;

        TextView tableTv = this.contentView.findViewById(R.id.table_print_tv);
        TextView kitchenTv = this.contentView.findViewById(R.id.kitchen_print_tv);
        TextView labelTv = this.contentView.findViewById(R.id.label_print_tv);

        tableTv.setOnClickListener(this);
        kitchenTv.setOnClickListener(this);
        labelTv.setOnClickListener(this);

        // Both -2 values are ViewGroup.LayoutParams.WRAP_CONTENT, so the window takes the
        // content's own size.
        this.popupWindow = new AnimPopupWindow(this.contentView, -2, -2);
        ((AnimPopupWindow) this.popupWindow).setAnimationStyle(R.style.popStyle);
        // The transparent background goes with setOutsideTouchable so that a tap outside the popup
        // can close it.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(ViewUtil.getColor(android.R.color.transparent)));
        ((AnimPopupWindow) this.popupWindow).setOutsideTouchable(true);
    }

    public final void dismissPopup() {
        if (this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    public final void showAbove(View view) {
        if (!this.popupWindow.isShowing()) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Passing 0 for both specs measures in UNSPECIFIED mode. This gives the content's
            // natural size before it has ever been laid out; without it the measured width and
            // height below would be 0.
            this.contentView.measure(0, 0);
            int contentWidth = this.contentView.getMeasuredWidth();
            int contentHeight = this.contentView.getMeasuredHeight();
            // Centre horizontally over the parent, directly above it
            int x = location[0] + (view.getWidth() / 2) - (contentWidth / 2);
            int y = location[1] - contentHeight;
            // 51 = Gravity.TOP | Gravity.LEFT
            this.popupWindow.showAtLocation(view, 51, x, y);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids other than the three options fall through every branch, so the listener is not
        // called and the popup stays open.
        if (id != R.id.kitchen_print_tv) {
            if (id != R.id.label_print_tv) {
                if (id == R.id.table_print_tv) {
                    this.listener.onPrintTypeSelected(0);
                    dismissPopup();
                }
            } else {
                this.listener.onPrintTypeSelected(2);
                dismissPopup();
            }
        } else {
            this.listener.onPrintTypeSelected(1);
            dismissPopup();
        }
    }
}
