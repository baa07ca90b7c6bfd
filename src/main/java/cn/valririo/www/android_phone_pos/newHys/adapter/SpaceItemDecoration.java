/*
 * Adds the same fixed spacing around every RecyclerView item by writing the configured left, top,
 * right and bottom values into the offsets rect, and leaves drawing to the base class.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int left = 0;
    private int right = 0;
    private int top = 0;
    private int bottom = 0;

    /**
     * Horizontal spacing only; top and bottom stay 0.
     */
    public SpaceItemDecoration(int left, int right) {
        this.left = left;
        this.right = right;
    }

    public SpaceItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Values are used as given, and RecyclerView treats item offsets as pixels; a null rect is
        // left alone.
        if (outRect != null) {
            outRect.left = left;
            outRect.top = top;
            outRect.right = right;
            outRect.bottom = bottom;


        }

    }
}
