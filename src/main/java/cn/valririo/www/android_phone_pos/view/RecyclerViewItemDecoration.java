/*
 * Paints a solid bar of dividerHeight pixels below each visible RecyclerView child and reserves
 * that much room under the item through getItemOffsets, so the bar sits in empty space rather than
 * over content. The bar spans the parent's width minus its own padding and the extra paddingLeft
 * and paddingRight insets, in a colour fixed at construction.
 */
package cn.valririo.www.android_phone_pos.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;

public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private Paint mPaint;
    private int dividerHeight;
    private int paddingLeft;
    private int paddingRight;

    /**
     * Colour comes from the listDivider resource; paddingRight stays 0, so the bar runs to the
     * parent's right padding.
     */
    public RecyclerViewItemDecoration(int dividerHeight, int paddingLeft) {
        this.dividerHeight = dividerHeight;
        this.paddingLeft = paddingLeft;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(AndroidUtil.getColor(R.color.listDivider));
    }

    public RecyclerViewItemDecoration(int dividerHeight, int paddingLeft, int paddingRight, int color) {
        this.dividerHeight = dividerHeight;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
    }

    /**
     * Same as the two-argument form but with an explicit colour passed first; the argument order
     * differs from the four-argument constructor, where the colour comes last.
     */
    public RecyclerViewItemDecoration(int dividerColor, int dividerHeight, int paddingLeft) {
        this.dividerHeight = dividerHeight;
        this.paddingLeft = paddingLeft;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        if (childAdapterPosition != state.getItemCount()) {
            outRect.set(0, 0, 0, dividerHeight);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + paddingLeft;
        final int right = parent.getWidth() - parent.getPaddingRight() - paddingRight;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar starts below the child's bottom margin and follows its translationY, so it
            // moves with animated items; for bottom 200, margin 4, translation 0 and height 2 it
            // covers 204 to 206.
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            canvas.drawRect(left, top, right, top + dividerHeight, mPaint);
        }
    }
}
