package cn.valririo.www.view;

import android.content.Context;
import android.util.AttributeSet;

/** Round network image (logos, avatars): the corner radius is half the smaller side. */
public class AvatarView extends RoundAngleImageView2 {

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setRadius(Math.min(w, h) / 2f);
    }
}
