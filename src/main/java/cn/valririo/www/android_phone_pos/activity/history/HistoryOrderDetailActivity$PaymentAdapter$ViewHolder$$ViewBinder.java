/*
 * Fills one payment row holder's name and amount text views from the row view, and clears them on
 * unbind.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * Binds one payment row's name and amount from the inflated adapter_history_order_payment view.
 */
public class HistoryOrderDetailActivity$PaymentAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.history.HistoryOrderDetailActivity.PaymentAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
    target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
  }

  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.amountTv = null;
  }
}
