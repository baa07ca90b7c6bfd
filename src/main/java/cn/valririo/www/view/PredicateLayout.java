/*
 * Measuring and layout run the same wrapping rule over the visible children in order. A child
 * starts a new line when the line's width, plus one horizontal gap, plus the child's width with
 * margins would pass the content width. The first child of a line always stays there, so an
 * over-wide child sits alone. Measuring sums line widths and heights, and layout then places each
 * child inside its margins. Both steps cast to MarginLayoutParams, which the generateLayoutParams
 * and checkLayoutParams overrides guarantee.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子 View 从左到右排列，一行放不下时换行（标签、单位、颜色尺码等）。
 * Children keep their measured size; a child's margins (MarginLayoutParams) are honoured, and a
 * fixed gap of 8 dp across and 8 dp down lies between children.
 */
public class PredicateLayout extends ViewGroup {

    private int horizontalSpacing;
    private int verticalSpacing;

    public PredicateLayout(Context context) {
        this(context, null);
    }

    public PredicateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PredicateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 2.75, 8*2.75+0.5=22.5, which gives 22.
        horizontalSpacing = (int) (8 * density + 0.5f);
        verticalSpacing = (int) (8 * density + 0.5f);
    }

    public void setSpacing(int horizontalPx, int verticalPx) {
        this.horizontalSpacing = horizontalPx;
        this.verticalSpacing = verticalPx;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, every child goes on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED
            ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = maxWidth - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        boolean firstInLine = true;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the full width, not the space left on the current
            // line.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Example with content width 300, gap 20 and children 100, 150 and 80 wide: the line
            // grows to 100, then to 100+20+150=270. The third child needs 270+20+80=370 > 300, so
            // it starts a new line of width 80, and the first line's 270 goes into usedWidth.
            int needed = firstInLine ? cw : lineWidth + horizontalSpacing + cw;
            if (!firstInLine && needed > contentWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight + verticalSpacing;
                lineWidth = cw;
                lineHeight = ch;
            } else {
                lineWidth = needed;
                lineHeight = Math.max(lineHeight, ch);
            }
            firstInLine = false;
        }
        // Closes the last line. With no visible children both values stay 0, so only the padding
        // is measured.
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;

        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
            : Math.min(usedWidth + getPaddingLeft() + getPaddingRight(), maxWidth);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int contentRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        boolean firstInLine = true;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            int startX = firstInLine ? x : x + horizontalSpacing;
            // This is the onMeasure test in absolute coordinates: startX + cw > contentRight is
            // the same as lineWidth + gap + cw > content width. Lines therefore break at the same
            // children when the final width matches the measured one.
            if (!firstInLine && startX + cw > contentRight) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
                startX = x;
            }
            child.layout(startX + lp.leftMargin, y + lp.topMargin,
                startX + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            // x advances by the child's full width including both margins, so the next gap starts
            // after its right margin.
            x = startX + cw;
            lineHeight = Math.max(lineHeight, ch);
            firstInLine = false;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
