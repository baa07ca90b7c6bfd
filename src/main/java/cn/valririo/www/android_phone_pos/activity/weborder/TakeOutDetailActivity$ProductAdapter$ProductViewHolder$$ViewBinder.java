/*
 * Binds the name, remark and quantity text views of one product row to its view holder by id, once
 * for each newly inflated row. A row layout that lacks any of these ids fails in findRequiredView.
 * unbind clears the same three fields.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class TakeOutDetailActivity$ProductAdapter$ProductViewHolder$$ViewBinder<T extends TakeOutDetailActivity.ProductAdapter.ProductViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
    target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
    view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
    target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
  }

  @Override public void unbind(T target) {
    target.nameTv = null;
    target.remarkTv = null;
    target.qtyTv = null;
  }
}
