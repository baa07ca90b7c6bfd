/*
 * Builds a two-label fee row from a layout and hands its root view to the caller to place in a
 * parent. The constructor inflates and fills the row at once, so `getRootView` and the style
 * setters work as soon as the object exists. An empty left text hides its label but keeps its
 * space, while an empty right text removes its label from the layout.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class TakeoutFeeView {
    private Context context;
    private String leftText;
    private String rightText;
    private View rootView;
    private TextView leftTextView;
    private TextView rightTextView;


    public TakeoutFeeView(Context context, String leftText, String rightText) {
        this.context = context;
        this.leftText = leftText;
        this.rightText = rightText;
        this.initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflated without a parent, so the caller attaches `rootView` wherever the row belongs.
        this.rootView = inflater.inflate(R.layout.takeout_order_fee, null);
        this.leftTextView = (TextView)this.rootView.findViewById(R.id.left_tv);
        this.rightTextView = (TextView)this.rootView.findViewById(R.id.right_tv);
        // `INVISIBLE` keeps the left label's space, so the right label stays where it is even when
        // there is no left text.
        if (TextUtils.isEmpty(this.leftText)) {
            this.leftTextView.setVisibility(View.INVISIBLE);
        } else {
            this.leftTextView.setText(this.leftText);
        }

        // `GONE` drops the right label from the layout entirely when it has no text.
        if (TextUtils.isEmpty(this.rightText)) {
            this.rightTextView.setVisibility(View.GONE);
        } else {
            this.rightTextView.setText(this.rightText);
        }

    }

    public View getRootView() {
        return this.rootView;
    }

    /**
     * A size of 0 or below keeps the size set in the layout; the color is always applied.
     * `TextView.setTextSize(float)` reads the size as scaled pixels.
     */
    public void setLeftTextStyle(float textSize, int textColor) {
        if (textSize > 0.0F) {
            this.leftTextView.setTextSize(textSize);
        }

        this.leftTextView.setTextColor(textColor);
    }

    public void setRightTextStyle(float textSize, int textColor) {
        if (textSize > 0.0F) {
            this.rightTextView.setTextSize(textSize);
        }

        this.rightTextView.setTextColor(textColor);
    }
}
