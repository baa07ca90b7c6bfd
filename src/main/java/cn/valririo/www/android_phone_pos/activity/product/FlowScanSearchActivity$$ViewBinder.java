/*
 * Connects the activity's view fields to the views in its layout and wires click handling. bind
 * finds each required view by resource id, casts it to the field's type and assigns it. For the
 * manual-input icon and the floating button it also installs a listener that forwards to the
 * activity's onClick. unbind clears the same seven fields; the click listeners stay on the views.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class FlowScanSearchActivity$$ViewBinder<T extends FlowScanSearchActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.leftIv = finder.castView(finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
    target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
    // The view is kept in a local so one lookup serves both the field and the listener; the
    // description string is what findRequiredView reports if the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.input_manual_iv, "field 'inputManualIv' and method 'onClick'");
    target.inputManualIv = finder.castView(view, R.id.input_manual_iv, "field 'inputManualIv'");
    // DebouncingOnClickListener suppresses repeated clicks in quick succession, so a double tap
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.barcodeV = finder.castView(finder.findRequiredView(source, R.id.barcode_v, "field 'barcodeV'"), R.id.barcode_v, "field 'barcodeV'");
    target.productRecyclerView = finder.castView(finder.findRequiredView(source, R.id.product_recycler, "field 'productRecyclerView'"), R.id.product_recycler, "field 'productRecyclerView'");
    view = finder.findRequiredView(source, R.id.fab, "field 'fab' and method 'onClick'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.scan_rect_iv = finder.castView(finder.findRequiredView(source, R.id.scan_rect_iv, "field 'scan_rect_iv'"), R.id.scan_rect_iv, "field 'scan_rect_iv'");
  }

  /**
   * Only the view fields are nulled; the adapter, list and other activity state are left as they
   * are.
   */
  @Override public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.inputManualIv = null;
    target.barcodeV = null;
    target.productRecyclerView = null;
    target.fab = null;
    target.scan_rect_iv = null;
  }
}
