package cn.valririo.www.android_phone_pos.activity.chineseFood.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ViewUtil;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Adds spacing for a grid of cards. Items at even positions get a right gap, and the bottom gap
 * depends on whether the item is one of the last two.
 */
public final class ChineseFoodMarginDecoration
  extends RecyclerView.ItemDecoration
{
  /**
   * Resolved once, when the decoration is constructed.
   */
  private final int spacing = ViewUtil.getDimen(R.dimen.dp_8);
  
  public void getItemOffsets(Rect paramRect, View paramView, RecyclerView paramRecyclerView, RecyclerView.State paramState)
  {
    Intrinsics.checkParameterIsNotNull(paramRect, "outRect");
    Intrinsics.checkParameterIsNotNull(paramView, "view");
    Intrinsics.checkParameterIsNotNull(paramRecyclerView, "parent");
    Intrinsics.checkParameterIsNotNull(paramState, "state");
    int i = paramRecyclerView.getChildLayoutPosition(paramView);
    if (i % 2 == 0) {
      paramRect.right = this.spacing;
    }
    // With no adapter attached, only the right gap is applied and the bottom stays untouched.
    if (paramRecyclerView.getAdapter() != null)
    {
      RecyclerView.Adapter localAdapter = paramRecyclerView.getAdapter();
      if (localAdapter == null) {
        Intrinsics.throwNpe();
      }
      Intrinsics.checkExpressionValueIsNotNull(localAdapter, "parent.adapter!!");
      // For example, with 5 items, positions 3 and 4 fall through to the 58dp gap and positions 0
      // to 2 get the normal spacing.
      if (i != localAdapter.getItemCount() - 1)
      {
        localAdapter = paramRecyclerView.getAdapter();
        if (localAdapter == null) {
          Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(localAdapter, "parent.adapter!!");
        if (i != localAdapter.getItemCount() - 2)
        {
          paramRect.bottom = this.spacing;
          return;
        }
      }
      // the last two items get a larger bottom offset
      paramRect.bottom = ((int)ViewUtil.dpToPx(58.0F));
    }
  }
}
