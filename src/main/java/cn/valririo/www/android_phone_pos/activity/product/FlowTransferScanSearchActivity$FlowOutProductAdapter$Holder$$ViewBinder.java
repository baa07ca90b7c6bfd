/*
 * Binds the four text views of one product row into the adapter's holder. bind looks each id up in
 * the row view and assigns it to the holder field of the same name, and unbind nulls those fields
 * again.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class FlowTransferScanSearchActivity$FlowOutProductAdapter$Holder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.FlowTransferScanSearchActivity.FlowOutProductAdapter.Holder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The holder constructor calls ButterKnife.bind, which runs this binder before bindData writes
    // any text into these views.
    target.nameTv = finder.castView((View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
    target.attrTv = finder.castView((View) finder.findRequiredView(source, R.id.attr_tv, "field 'attrTv'"), R.id.attr_tv, "field 'attrTv'");
    target.currentAmountTv = finder.castView((View) finder.findRequiredView(source, R.id.current_amount_tv, "field 'currentAmountTv'"), R.id.current_amount_tv, "field 'currentAmountTv'");
    target.qtyTv = finder.castView((View) finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'"), R.id.qty_tv, "field 'qtyTv'");
  }

  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.attrTv = null;
    target.currentAmountTv = null;
    target.qtyTv = null;
  }
}
