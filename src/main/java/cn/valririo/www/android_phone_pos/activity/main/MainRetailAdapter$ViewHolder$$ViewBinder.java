/*
 * Fills the seven view fields of a retail row holder from a row view by resource id, and clears
 * them again on unbind. findRequiredView fails when a listed id is missing from the view, so each
 * id must exist in the row layout.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class MainRetailAdapter$ViewHolder$$ViewBinder<T extends MainRetailAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // Reused for each lookup; each view is found by id and then cast to the field's declared type.
    View view;
    view = finder.findRequiredView(source, R.id.promotion_iv, "field 'promotionIv'");
    target.promotionIv = finder.castView(view, R.id.promotion_iv, "field 'promotionIv'");
    view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
    target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
    view = finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'");
    target.priceTv = finder.castView(view, R.id.price_tv, "field 'priceTv'");
    view = finder.findRequiredView(source, R.id.multiple_tv, "field 'multipleTv'");
    target.multipleTv = finder.castView(view, R.id.multiple_tv, "field 'multipleTv'");
    view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
    target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.subtotal_tv, "field 'subtotalTv'");
    target.subtotalTv = finder.castView(view, R.id.subtotal_tv, "field 'subtotalTv'");
  }

  @Override
  public void unbind(T target) {
    // Nulls each reference set in bind, so the holder keeps no views after unbinding.
    target.promotionIv = null;
    target.barcodeTv = null;
    target.priceTv = null;
    target.multipleTv = null;
    target.qtyTv = null;
    target.nameTv = null;
    target.subtotalTv = null;
  }
}
