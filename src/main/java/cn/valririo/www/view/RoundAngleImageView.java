package cn.valririo.www.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Rounded network image of the self-service product cells; it also remembers the path (URL or
 * file) it was last given, so a recycled cell can tell whether it must load again.
 */
public class RoundAngleImageView extends RoundAngleImageView2 {

    private String path;

    public RoundAngleImageView(Context context) {
        super(context);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
