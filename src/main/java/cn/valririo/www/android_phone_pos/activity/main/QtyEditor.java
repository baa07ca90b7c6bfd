/*
 * Shows a popup above an anchor view with minus and plus buttons that step a decimal quantity by
 * one. The constructor inflates the content and displays the initial value, show measures,
 * positions and opens the popup, and onClick changes qty within its bounds and refreshes the text.
 * The listener hears only the final qty, once the popup is dismissed.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.log.Logger;
import app.util.NumberUtils;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.math.BigDecimal;

public class QtyEditor implements View.OnClickListener {
    private OnQtyChangeListener listener;
    private View contentView;
    private View anchor;
    private View subtractView;
    private View addView;
    private TextView qtyView;
    private BigDecimal qty;
    private BigDecimal maxQty;

    public QtyEditor(View anchor, BigDecimal qty, BigDecimal maxQty, OnQtyChangeListener listener) {
        this.anchor = anchor;
        this.qty = qty;
        this.maxQty = maxQty;
        this.listener = listener;

        // The anchor's context must be an Activity, because it is cast before inflating.
        contentView = LayoutInflater.from((Activity) anchor.getContext()).inflate(R.layout.pop_qty_edittor, null);
        Logger.printChunked("PopupNumberKeyboard contentView = " + contentView);

        subtractView = contentView.findViewById(R.id.subtract_v);
        addView = contentView.findViewById(R.id.add_v);
        qtyView = (TextView) contentView.findViewById(R.id.qty_tv);

        subtractView.setOnClickListener(this);
        addView.setOnClickListener(this);
        qtyView.setText(NumberUtils.formatDefault(this.qty));
    }

    public void show() {
        Logger.printChunked("PopupQtyEditor show contentView = " + contentView);
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Measures without size limits to get the natural size before the popup exists, so the
        // offsets below can use it.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = contentView.getMeasuredHeight();
        int width = contentView.getMeasuredWidth();
        Logger.printChunked("height = " + height);
        // 弹窗显示在锚点上方，并水平居中
        int offsetY = -height - anchor.getHeight();
        int offsetX = (anchor.getWidth() / 2) - (width / 2);

        PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reports the quantity as it stands when the popup closes, not after each click.
                listener.onChanged(qty);
            }
        });
        popupWindow.showAsDropDown(anchor, offsetX, offsetY);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.subtract_v:
                // Subtracts only when qty is at least 1, so a non-negative start never goes below
                // 0: 2.5 becomes 1.5, while 0.5 stays 0.5.
                if (qty.compareTo(BigDecimal.ONE) >= 0) {
                    qty = qty.subtract(BigDecimal.ONE);
                }
                qtyView.setText(NumberUtils.formatDefault(qty));
                break;
            case R.id.add_v:
                // Adds one only while the result stays within maxQty.
                if (qty.add(BigDecimal.ONE).compareTo(maxQty) <= 0) {
                    qty = qty.add(BigDecimal.ONE);
                }
                // With maxQty 5, a qty of 4 becomes 5, while 4.5 stays 4.5.
                qtyView.setText(NumberUtils.formatDefault(qty));
                break;
        }
    }

    public interface OnQtyChangeListener {
        void onChanged(BigDecimal qty);
    }
}
