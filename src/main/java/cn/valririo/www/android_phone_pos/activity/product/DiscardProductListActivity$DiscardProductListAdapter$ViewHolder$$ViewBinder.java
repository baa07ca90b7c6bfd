/*
 * Binds the five text views of one discard list row to a ViewHolder's fields by resource ID. The
 * row adapter calls this once per newly inflated row, and recycled rows reuse the holder kept in
 * the view's tag. A row layout missing any of these IDs fails during bind, because each lookup is
 * required.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class DiscardProductListActivity$DiscardProductListAdapter$ViewHolder$$ViewBinder<T extends DiscardProductListActivity.DiscardProductListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
    target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.reason_tv, "field 'reasonTv'");
    target.reasonTv = finder.castView(view, R.id.reason_tv, "field 'reasonTv'");
    view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
    target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
    view = finder.findRequiredView(source, R.id.ext_tv, "field 'extTv'");
    target.extTv = finder.castView(view, R.id.ext_tv, "field 'extTv'");
  }

  /**
   * Clears the same five fields that bind sets.
   */
  @Override public void unbind(T target) {
    target.barcodeTv = null;
    target.nameTv = null;
    target.reasonTv = null;
    target.qtyTv = null;
    target.extTv = null;
  }
}
