/*
 * Sets each RecyclerView item's offsets from its layout position. An item at an even position gets
 * right spacing, and its bottom offset is either that spacing or a larger fixed value, depending
 * on whether it is one of the last two items.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ViewUtil;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import kotlin.jvm.internal.Intrinsics;

public final class ChineseFoodMarginDecoration
  extends RecyclerView.ItemDecoration
{
  /**
   * Read once, when the decoration is created, from the dp_8 dimension resource.
   */
  private final int spacing = ViewUtil.getDimen(R.dimen.dp_8);
  
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
  {
    Intrinsics.checkParameterIsNotNull(outRect, "outRect");
    Intrinsics.checkParameterIsNotNull(view, "view");
    Intrinsics.checkParameterIsNotNull(parent, "parent");
    Intrinsics.checkParameterIsNotNull(state, "state");
    int position = parent.getChildLayoutPosition(view);
    // Positions 0, 2, 4 get right spacing; odd positions keep 0.
    if (position % 2 == 0) {
      outRect.right = this.spacing;
    }
    // With no adapter attached, the bottom offset is left unset.
    if (parent.getAdapter() != null)
    {
      RecyclerView.Adapter adapter = parent.getAdapter();
      if (adapter == null) {
        Intrinsics.throwNpe();
      }
      Intrinsics.checkExpressionValueIsNotNull(adapter, "parent.adapter!!");
      // With 10 items, positions 0 to 7 take the spacing and return, while 8 and 9 fall through to
      // the 58 dp offset, converted to pixels.
      if (position != adapter.getItemCount() - 1)
      {
        adapter = parent.getAdapter();
        if (adapter == null) {
          Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(adapter, "parent.adapter!!");
        if (position != adapter.getItemCount() - 2)
        {
          outRect.bottom = this.spacing;
          return;
        }
      }
      // the last two items get a larger bottom offset
      outRect.bottom = ((int)ViewUtil.dpToPx(58.0F));
    }
  }
}
