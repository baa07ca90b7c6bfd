/*
 * A layout for empty states that inflates an image, a text and a background container into itself.
 * Setters change each part after the view is built. Color and size setters take resource ids and
 * dp values and convert them before applying.
 */
package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;

public class WholesaleEmptyView extends RelativeLayout {
    private TextView emptyTv;
    private ImageView emptyIv;
    private LinearLayout emptyLl;

    /**
     * Only constructors with an AttributeSet exist, so this view is meant to be created from XML.
     */
    public WholesaleEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WholesaleEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated children directly, so the lookups below
        // find them.
        LayoutInflater.from(context).inflate(R.layout.wholesale_empty_view_layout, this);
        emptyTv = (TextView) findViewById(R.id.empty_tv);
        emptyIv = (ImageView) findViewById(R.id.empty_iv);
        emptyLl = (LinearLayout) findViewById(R.id.empty_ll);
    }

    public void setEmptyText(String content) {
        emptyTv.setText(content);
    }

    public void setEmptyImageResource(int resId) {
        emptyIv.setImageResource(resId);
    }

    public void setEmptyImageVisible(boolean show) {
        // GONE, unlike INVISIBLE, also frees the image's space, so the text moves up.
        emptyIv.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * This takes a color resource id, not a color value; it is resolved through
     * AndroidUtil.getColor.
     */
    public void setEmptyBgColor(int colorId) {
        emptyLl.setBackgroundColor(AndroidUtil.getColor(colorId));
    }

    public void setEmptyTextSize(float size) {
        // The size is read in dp, so it scales with screen density and not with the user's font
        // scale.
        emptyTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Like the background setter, this expects a color resource id.
     */
    public void setEmptyTextColor(int color) {
        emptyTv.setTextColor(AndroidUtil.getColor(color));
    }
}
