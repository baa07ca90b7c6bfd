package cn.valririo.www.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An expandable list shown at full height (no scrolling of its own), for use inside a scroll
 * view.
 */
public class StaticExpandableListView extends ExpandableListView {

    public StaticExpandableListView(Context context) {
        super(context);
    }

    public StaticExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
