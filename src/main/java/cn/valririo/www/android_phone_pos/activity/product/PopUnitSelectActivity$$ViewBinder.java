/*
 * Binds PopUnitSelectActivity to its layout: bind looks up the unit list and the empty view by id
 * and stores them in the target's fields, and sends clicks on both the back and the close button
 * to the target's single onClick. unbind clears the two field references.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class PopUnitSelectActivity$$ViewBinder<T extends PopUnitSelectActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.unit_recycler_view, "field 'unitRecyclerView'");
    target.unitRecyclerView = finder.castView(view, R.id.unit_recycler_view, "field 'unitRecyclerView'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
    // Both buttons get the same kind of handler. The debouncing listener filters rapid repeat
    // clicks, so a quick double tap does not call onClick twice.
    view = finder.findRequiredView(source, R.id.back_iv, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.unitRecyclerView = null;
    target.emptyView = null;
  }
}
