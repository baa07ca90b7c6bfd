/*
 * Binds the five views of a discard row to DiscardProductAdapter$ViewHolder. bind finds each id in
 * the source view and fails if it is absent or has the wrong type; otherwise it stores the cast
 * view in the matching field, and unbind nulls those fields again.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import com.android.volley.toolbox.NetworkImageView;

public class DiscardProductAdapter$ViewHolder$$ViewBinder<T extends DiscardProductAdapter$ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img, "field 'img'");
    target.img = finder.castView(view, R.id.img, "field 'img'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.discard_reason_tv, "field 'discardReasonTv'");
    target.discardReasonTv = finder.castView(view, R.id.discard_reason_tv, "field 'discardReasonTv'");
    view = finder.findRequiredView(source, R.id.discard_qty_tv, "field 'discardQtyTv'");
    target.discardQtyTv = finder.castView(view, R.id.discard_qty_tv, "field 'discardQtyTv'");
    view = finder.findRequiredView(source, R.id.original_stock_tv, "field 'originalStockTv'");
    target.originalStockTv = finder.castView(view, R.id.original_stock_tv, "field 'originalStockTv'");
  }

  /**
   * Drops the five view references so the holder no longer keeps the row's views.
   */
  @Override
  public void unbind(T target) {
    target.img = null;
    target.nameTv = null;
    target.discardReasonTv = null;
    target.discardQtyTv = null;
    target.originalStockTv = null;
  }
}
