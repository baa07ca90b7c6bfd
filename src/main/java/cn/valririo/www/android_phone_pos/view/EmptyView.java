/*
 * Reusable empty-state placeholder that inflates a layout holding an image and a text inside a
 * background container, with a setter for each. The color setters take color resource ids and
 * resolve them through ViewUtil.getColor2, and the text size setter works in dp.
 */
package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import app.common.util.ViewUtil;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * Empty View
 */
public class EmptyView extends RelativeLayout {
    private ImageView emptyImage;
    private RelativeLayout emptyLayout;
    private TextView emptyText;

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.empty_layout, this);

        emptyText = findViewById(R.id.empty_tv);
        emptyImage = findViewById(R.id.empty_iv);
        emptyLayout = findViewById(R.id.empty_rl);
    }

    /**
     * 设置容器背景色
     */
    public void setEmptyBgColor(@ColorRes int color) {
        emptyLayout.setBackgroundColor(ViewUtil.getColor2(color));
    }

    /**
     * 设置空图片
     */
    public void setEmptyImageResource(@DrawableRes int resId) {
        emptyImage.setImageResource(resId);
    }

    /**
     * 设置空文本
     */
    public void setEmptyText(String text) {
        emptyText.setText(text);
    }

    /**
     * 设置空文本颜色
     */
    public void setEmptyTextColor(@ColorRes int color) {
        emptyText.setTextColor(ViewUtil.getColor2(color));
    }

    /**
     * 设置空文本大小
     * unit dp
     */
    public void setEmptyTextSize(float size) {
        // The size is treated as dp, so 14 gives 14dp scaled to screen density rather than 14
        // pixels or scaled sp.
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
}
