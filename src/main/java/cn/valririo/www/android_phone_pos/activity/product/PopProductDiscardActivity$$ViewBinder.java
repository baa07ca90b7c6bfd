/*
 * Wires the discard quantity screen's views into the activity's fields and routes taps on the
 * quantity row, the reason row and the close button to the activity's one onClick method. bind
 * must run after the layout is set, because every lookup is required and an absent id stops the
 * bind. unbind clears the same fields afterwards and leaves the click listeners on the views.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class PopProductDiscardActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.PopProductDiscardActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // view is reused for each lookup in turn, and every listener calls the same onClick, which
    // tells the rows apart by view id.
    View view;
    // cn.valririo.www.android_phone_pos.activity.product.PopProductDiscardActivity.barcodeTV
    view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTV'");
    // castView casts the found view to the declared field type, so a layout element of another
    // widget type fails here rather than later in the activity.
    target.barcodeTV = finder.castView(view, R.id.barcode_tv, "field 'barcodeTV'");
    // cn.valririo.www.android_phone_pos.activity.product.PopProductDiscardActivity.nameTv
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    // cn.valririo.www.android_phone_pos.activity.product.PopProductDiscardActivity.discardQtyLl
    // cn.valririo.www.android_phone_pos.activity.product.PopProductDiscardActivity.onClick
    view = finder.findRequiredView(source, R.id.discard_qty_ll, "field 'discardQtyLl' and method 'onClick'");
    target.discardQtyLl = finder.castView(view, R.id.discard_qty_ll, "field 'discardQtyLl'");
    // The debouncing listener collapses taps in quick succession into one onClick call, so a
    // double tap does not trigger the row's action twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onClick(
            v
          );
        }
      });
    // cn.valririo.www.android_phone_pos.activity.product.PopProductDiscardActivity.discardQtyTv
    view = finder.findRequiredView(source, R.id.discard_qty_tv, "field 'discardQtyTv'");
    target.discardQtyTv = finder.castView(view, R.id.discard_qty_tv, "field 'discardQtyTv'");
    // cn.valririo.www.android_phone_pos.activity.product.PopProductDiscardActivity.discardReasonLl
    // cn.valririo.www.android_phone_pos.activity.product.PopProductDiscardActivity.onClick
    view = finder.findRequiredView(source, R.id.discard_reason_ll, "field 'discardReasonLl' and method 'onClick'");
    target.discardReasonLl = finder.castView(view, R.id.discard_reason_ll, "field 'discardReasonLl'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onClick(
            v
          );
        }
      });
    // cn.valririo.www.android_phone_pos.activity.product.PopProductDiscardActivity.discardReasonTv
    view = finder.findRequiredView(source, R.id.discard_reason_tv, "field 'discardReasonTv'");
    target.discardReasonTv = finder.castView(view, R.id.discard_reason_tv, "field 'discardReasonTv'");
    // cn.valririo.www.android_phone_pos.activity.product.PopProductDiscardActivity.arrowDown
    view = finder.findRequiredView(source, R.id.arrow_down, "field 'arrowDown'");
    target.arrowDown = finder.castView(view, R.id.arrow_down, "field 'arrowDown'");
    // cn.valririo.www.android_phone_pos.activity.product.PopProductDiscardActivity.keyboardFl
    view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
    target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
    // cn.valririo.www.android_phone_pos.activity.product.PopProductDiscardActivity.dv
    view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
    // dv is a plain View field, so it is stored without a cast.
    target.dv = view;
    // cn.valririo.www.android_phone_pos.activity.product.PopProductDiscardActivity.onClick
    view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onClick(
            v
          );
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Nulls exactly the fields assigned in bind; the listeners set in bind stay on their views.
    target.barcodeTV = null;
    target.nameTv = null;
    target.discardQtyLl = null;
    target.discardQtyTv = null;
    target.discardReasonLl = null;
    target.discardReasonTv = null;
    target.arrowDown = null;
    target.keyboardFl = null;
    target.dv = null;
  }
}
