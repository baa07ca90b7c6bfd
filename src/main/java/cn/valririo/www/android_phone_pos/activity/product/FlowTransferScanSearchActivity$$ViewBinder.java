/*
 * Binds the scan screen's views. bind looks up each of the seven layout ids in the source and
 * assigns it, cast to the field's type, to the activity field of the same name. unbind sets those
 * fields back to null. Each description string names the field in the error reported when a
 * required view is missing from the layout.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class FlowTransferScanSearchActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.FlowTransferScanSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each target field must exist in the activity under this exact name, so renaming a field
    // there means renaming it here as well.
    target.leftIv = finder.castView((View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
    target.titleTv = finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
    target.right_iv = finder.castView((View) finder.findRequiredView(source, R.id.right_iv, "field 'right_iv'"), R.id.right_iv, "field 'right_iv'");
    target.barcodeV = finder.castView((View) finder.findRequiredView(source, R.id.barcode_v, "field 'barcodeV'"), R.id.barcode_v, "field 'barcodeV'");
    target.productRecyclerView = finder.castView((View) finder.findRequiredView(source, R.id.product_recycler, "field 'productRecyclerView'"), R.id.product_recycler, "field 'productRecyclerView'");
    target.light_iv = finder.castView((View) finder.findRequiredView(source, R.id.light_iv, "field 'light_iv'"), R.id.light_iv, "field 'light_iv'");
    target.scan_rect_iv = finder.castView((View) finder.findRequiredView(source, R.id.scan_rect_iv, "field 'scan_rect_iv'"), R.id.scan_rect_iv, "field 'scan_rect_iv'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the activity's references to the views once they are unbound.
    target.leftIv = null;
    target.titleTv = null;
    target.right_iv = null;
    target.barcodeV = null;
    target.productRecyclerView = null;
    target.light_iv = null;
    target.scan_rect_iv = null;
  }
}
