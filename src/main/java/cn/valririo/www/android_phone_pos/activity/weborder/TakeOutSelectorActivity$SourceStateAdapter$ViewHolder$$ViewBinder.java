/*
 * Fills a row holder's nameTv and numTv from the order_source_tv and order_num_tv views in source
 * and fails if either view is missing. unbind clears both fields again. The source grid and the
 * state grid both use this same pair of views.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class TakeOutSelectorActivity$SourceStateAdapter$ViewHolder$$ViewBinder<T extends TakeOutSelectorActivity.SourceStateAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order_source_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.order_source_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.order_num_tv, "field 'numTv'");
    target.numTv = finder.castView(view, R.id.order_num_tv, "field 'numTv'");
  }

  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.numTv = null;
  }
}
