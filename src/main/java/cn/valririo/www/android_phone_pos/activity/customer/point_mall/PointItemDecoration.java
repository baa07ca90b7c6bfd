/*
 * Gives each point-mall grid item 12dp of space on its left, right and bottom, and no space for an
 * item whose view tag is the Integer 8, which PointProductAdapter sets on rows it hides.
 */
package cn.valririo.www.android_phone_pos.activity.customer.point_mall;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ViewUtil;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/**
 * 积分商城分割线
 */
public final class PointItemDecoration extends RecyclerView.ItemDecoration {

    private final int itemSpacing = ViewUtil.dipToPx(12);

    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        // Tag 8 matches View.GONE's value; a collapsed row given spacing would still leave a
        // visible gap.
        if (view.getTag() != null
                && view.getTag() instanceof Integer
                && Objects.equals(view.getTag(), 8)) {

            //隐藏时
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(itemSpacing, 0, itemSpacing, itemSpacing);
        }
    }
}
