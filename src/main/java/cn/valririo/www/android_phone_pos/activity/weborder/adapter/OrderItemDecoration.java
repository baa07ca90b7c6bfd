/*
 * Draws a fixed-height divider strip under each visible RecyclerView child. getItemOffsets
 * reserves dividerHeight pixels of space at the bottom of an item, and onDraw paints a rectangle
 * of that height into the space, starting insetLeft pixels past the parent's left padding and
 * ending at its right padding edge.
 */
package cn.valririo.www.android_phone_pos.activity.weborder.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ViewUtil;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class OrderItemDecoration extends RecyclerView.ItemDecoration {
    ///块高
    private int dividerHeight;
    //块颜色
    private Paint dividerPaint;
    private int insetLeft;

    public OrderItemDecoration(int dividerHeight, int insetLeft) {
        this.dividerHeight = dividerHeight;
        this.insetLeft = insetLeft;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // One anti-aliased paint is built here and reused for every rectangle drawn in onDraw.
        dividerPaint.setColor(ViewUtil.getColor2(R.color.listDivider));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) != state.getItemCount()){
            // Only the bottom offset is set, so items are pushed apart vertically and the left,
            // top and right offsets stay zero.
            outRect.set(0, 0, 0, dividerHeight);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + insetLeft;
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Bottom margin and translationY are added so the strip follows a child that is
            // moving; e.g. bottom 200, margin 4, translation 10.4 gives top 214 and, with height
            // 2, bottom 216.
            final int top = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + dividerHeight;
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }

}
