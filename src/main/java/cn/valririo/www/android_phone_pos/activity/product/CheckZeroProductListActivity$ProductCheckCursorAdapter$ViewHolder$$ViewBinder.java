/*
 * Binds the name, previous stock and counted stock text views of one list row into that row's
 * holder, and fails if any of the three ids is missing from the row layout. unbind clears the same
 * three fields.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class CheckZeroProductListActivity$ProductCheckCursorAdapter$ViewHolder$$ViewBinder<T extends CheckZeroProductListActivity.ProductCheckCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.original_stock_tv, "field 'originalStockTv'");
    target.originalStockTv = finder.castView(view, R.id.original_stock_tv, "field 'originalStockTv'");
    view = finder.findRequiredView(source, R.id.stock_tv, "field 'stockTv'");
    target.stockTv = finder.castView(view, R.id.stock_tv, "field 'stockTv'");
  }

  @Override
  public void unbind(T target) {
    // Only the holder's references are cleared; the row views themselves are left as they are.
    target.nameTv = null;
    target.originalStockTv = null;
    target.stockTv = null;
  }
}
