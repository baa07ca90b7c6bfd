/*
 * Connects each view of the label printer settings layout to the matching field of a
 * LabelPrinterActivity, and later clears those fields again. bind looks up every view by resource
 * id and casts it to the field's type. For the six clickable rows it also installs a debouncing
 * listener that forwards to the activity's single onClick. unbind sets the same fields to null so
 * the activity stops referring to the views. The activity reads its fields only after bind has
 * run, which it arranges by calling ButterKnife.bind in onCreate.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * T is bounded to LabelPrinterActivity, so the target's package-private view fields can be
 * assigned directly. This binder therefore has to stay in the same package as the activity, and
 * field names here must match the activity's.
 */
public class LabelPrinterActivity$$ViewBinder<T extends LabelPrinterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the source layout. The third argument
    // only describes the binding for that error message. castView then assigns the view to a field
    // of the declared type.
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.ip_str_tv, "field 'ipStrTv'");
    target.ipStrTv = finder.castView(view, R.id.ip_str_tv, "field 'ipStrTv'");
    view = finder.findRequiredView(source, R.id.ip_tv, "field 'ipTv'");
    target.ipTv = finder.castView(view, R.id.ip_tv, "field 'ipTv'");
    // When a row is bound to both a field and a method, the view found once serves both. The cast
    // fills the field, and the listener below is set on that same view.
    view = finder.findRequiredView(source, R.id.printer_ip_ll, "field 'printerIpLl' and method 'onClick'");
    target.printerIpLl = finder.castView(view, R.id.printer_ip_ll, "field 'printerIpLl'");
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap opens one dialog, not two. Every listener here calls the same
    // target.onClick, which tells the rows apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.size_tv, "field 'sizeTv'");
    target.sizeTv = finder.castView(view, R.id.size_tv, "field 'sizeTv'");
    view = finder.findRequiredView(source, R.id.size_ll, "field 'sizeLl' and method 'onClick'");
    target.sizeLl = finder.castView(view, R.id.size_ll, "field 'sizeLl'");
    // Same forwarding as above for the size row; the activity's switch maps size_ll to the size
    // dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.offset_tv, "field 'offsetTv'");
    target.offsetTv = finder.castView(view, R.id.offset_tv, "field 'offsetTv'");
    view = finder.findRequiredView(source, R.id.offset_ll, "field 'offsetLl' and method 'onClick'");
    target.offsetLl = finder.castView(view, R.id.offset_ll, "field 'offsetLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.label_print_barcode_cb, "field 'labelPrintBarcodeCb'");
    target.labelPrintBarcodeCb = finder.castView(view, R.id.label_print_barcode_cb, "field 'labelPrintBarcodeCb'");
    view = finder.findRequiredView(source, R.id.label_print_datetime_cb, "field 'labelPrintDatetimeCb'");
    target.labelPrintDatetimeCb = finder.castView(view, R.id.label_print_datetime_cb, "field 'labelPrintDatetimeCb'");
    view = finder.findRequiredView(source, R.id.label_shelf_life_cb, "field 'labelShelfLifeCb'");
    target.labelShelfLifeCb = finder.castView(view, R.id.label_shelf_life_cb, "field 'labelShelfLifeCb'");
    view = finder.findRequiredView(source, R.id.label_delivery_type_cb, "field 'labelDeliveryTypeCb'");
    target.labelDeliveryTypeCb = finder.castView(view, R.id.label_delivery_type_cb, "field 'labelDeliveryTypeCb'");
    view = finder.findRequiredView(source, R.id.label_print_end_cb, "field 'labelPrintEndCb'");
    target.labelPrintEndCb = finder.castView(view, R.id.label_print_end_cb, "field 'labelPrintEndCb'");
    view = finder.findRequiredView(source, R.id.type_tv, "field 'typeTv'");
    target.typeTv = finder.castView(view, R.id.type_tv, "field 'typeTv'");
    view = finder.findRequiredView(source, R.id.type_ll, "field 'typeLl' and method 'onClick'");
    target.typeLl = finder.castView(view, R.id.type_ll, "field 'typeLl'");
    // The label type row forwards to onClick too, which opens the type dialog with the current
    // selection.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.state_tv, "field 'stateTv'");
    target.stateTv = finder.castView(view, R.id.state_tv, "field 'stateTv'");
    view = finder.findRequiredView(source, R.id.bluetooth_printer_ll, "field 'bluetoothPrinterLl' and method 'onClick'");
    target.bluetoothPrinterLl = finder.castView(view, R.id.bluetooth_printer_ll, "field 'bluetoothPrinterLl'");
    // The Bluetooth row forwards to onClick as well. The activity may hide this row later, but it
    // is still bound here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.label_print_dayseq_cb, "field 'labelPrintDaySeqCb'");
    target.labelPrintDaySeqCb = finder.castView(view, R.id.label_print_dayseq_cb, "field 'labelPrintDaySeqCb'");
    view = finder.findRequiredView(source, R.id.template_tv, "field 'templateTv'");
    target.templateTv = finder.castView(view, R.id.template_tv, "field 'templateTv'");
    view = finder.findRequiredView(source, R.id.reverse_print_cb, "field 'reversePrintCb'");
    target.reversePrintCb = finder.castView(view, R.id.reverse_print_cb, "field 'reversePrintCb'");
    view = finder.findRequiredView(source, R.id.net_label_ll, "field 'netLabelLl'");
    target.netLabelLl = finder.castView(view, R.id.net_label_ll, "field 'netLabelLl'");
    view = finder.findRequiredView(source, R.id.template_ll, "field 'templateLl' and method 'onClick'");
    target.templateLl = finder.castView(view, R.id.template_ll, "field 'templateLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.net_label_title_ll, "field 'netLabelTitleLl'");
    target.netLabelTitleLl = finder.castView(view, R.id.net_label_title_ll, "field 'netLabelTitleLl'");
    // netLabelDv is declared as a plain View, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.net_label_dv, "field 'netLabelDv'");
    target.netLabelDv = view;
  }

  /**
   * Resets every field that bind assigned, in the same order, so the activity no longer holds the
   * views. The click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.ipStrTv = null;
    target.ipTv = null;
    target.printerIpLl = null;
    target.sizeTv = null;
    target.sizeLl = null;
    target.offsetTv = null;
    target.offsetLl = null;
    target.labelPrintBarcodeCb = null;
    target.labelPrintDatetimeCb = null;
    target.labelShelfLifeCb = null;
    target.labelDeliveryTypeCb = null;
    target.labelPrintEndCb = null;
    target.typeTv = null;
    target.typeLl = null;
    target.stateTv = null;
    target.bluetoothPrinterLl = null;
    target.labelPrintDaySeqCb = null;
    target.templateTv = null;
    target.reversePrintCb = null;
    target.netLabelLl = null;
    target.templateLl = null;
    target.netLabelTitleLl = null;
    target.netLabelDv = null;
  }
}
