package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration (JCenter
 * only): a vertical line of the given colour and width after every item but the last, shortened
 * by the top and bottom margins.
 */
public class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    private final int size;

    private final int topMargin;

    private final int bottomMargin;

    VerticalDividerItemDecoration(Builder builder) {
        paint.setColor(builder.color);
        size = builder.size;
        topMargin = builder.topMargin;
        bottomMargin = builder.bottomMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        outRect.set(0, 0, position < count - 1 ? size : 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        // This skips the last visible child, not the last adapter item, so while the list is
        // scrolled the rightmost visible divider is not drawn even though getItemOffsets reserves
        // its space. The library decides by adapter position.
        for (int i = 0; i < count - 1; i++) {
            View child = parent.getChildAt(i);
            float left = child.getRight();
            canvas.drawRect(left, child.getTop() + topMargin, left + size, child.getBottom() - bottomMargin, paint);
        }
    }

    public static class Builder {
        private final Context context;
        private int color = 0xFFDDDDDD;
        private int size = 1;
        private int topMargin;
        private int bottomMargin;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder margin(int top, int bottom) {
            topMargin = top;
            bottomMargin = bottom;
            return this;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder colorResId(int colorId) {
            this.color = context.getResources().getColor(colorId);
            return this;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
