/*
 * Connects a TakeOutSelectorActivity to its layout. bind finds eight views by id in source, casts
 * each to its field type and stores it on the target. It then wires the select, batch and close
 * views to target.onClick through debouncing listeners. unbind clears the eight stored fields and
 * is meant to follow bind. The close view is never stored, so it has no field to clear and its
 * listener stays on the view.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class TakeOutSelectorActivity$$ViewBinder<T extends TakeOutSelectorActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the description string when the id is absent, so each id listed
    // here must exist in the layout.
    view = finder.findRequiredView(source, R.id.source_checkbox, "field 'sourceCheckbox'");
    target.sourceCheckbox = finder.castView(view, R.id.source_checkbox, "field 'sourceCheckbox'");
    view = finder.findRequiredView(source, R.id.all_source_tv, "field 'allSourceTv'");
    target.allSourceTv = finder.castView(view, R.id.all_source_tv, "field 'allSourceTv'");
    view = finder.findRequiredView(source, R.id.source_recyclerview, "field 'sourceRecyclerview'");
    target.sourceRecyclerview = finder.castView(view, R.id.source_recyclerview, "field 'sourceRecyclerview'");
    view = finder.findRequiredView(source, R.id.state_checkbox, "field 'stateCheckbox'");
    target.stateCheckbox = finder.castView(view, R.id.state_checkbox, "field 'stateCheckbox'");
    view = finder.findRequiredView(source, R.id.all_state_tv, "field 'allStateTv'");
    target.allStateTv = finder.castView(view, R.id.all_state_tv, "field 'allStateTv'");
    view = finder.findRequiredView(source, R.id.state_recyclerview, "field 'stateRecyclerview'");
    target.stateRecyclerview = finder.castView(view, R.id.state_recyclerview, "field 'stateRecyclerview'");
    // The view variable is reused: the setOnClickListener call below applies to the view just
    // found, so each lookup and its listener must stay paired in this order.
    view = finder.findRequiredView(source, R.id.select_tv, "field 'selectTv' and method 'onClick'");
    target.selectTv = finder.castView(view, R.id.select_tv, "field 'selectTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.batch_tv, "field 'batchTv' and method 'onClick'");
    target.batchTv = finder.castView(view, R.id.batch_tv, "field 'batchTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Listeners set in bind are left in place; only the field references are dropped.
   */
  @Override
  public void unbind(T target) {
    target.sourceCheckbox = null;
    target.allSourceTv = null;
    target.sourceRecyclerview = null;
    target.stateCheckbox = null;
    target.allStateTv = null;
    target.stateRecyclerview = null;
    target.selectTv = null;
    target.batchTv = null;
  }
}
