/*
 * Wires the eight view fields of CurrentPriceActivity to its dialog layout and routes taps on the
 * close, cancel and ok views to its single onClick. Each lookup fails if the id is missing or the
 * view has the wrong type, with the quoted description in the message. The click listeners are
 * DebouncingOnClickListener, which ignores a click arriving before the previous one has been
 * released, so a quick double tap calls onClick once.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class CurrentPriceActivity$$ViewBinder<T extends CurrentPriceActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    // The description names both the field and the onClick method because this view feeds both.
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.original_subtotal_tv, "field 'originalPriceTv'");
    target.originalPriceTv = finder.castView(view, R.id.original_subtotal_tv, "field 'originalPriceTv'");
    view = finder.findRequiredView(source, R.id.current_price_et, "field 'currentPriceEt'");
    target.currentPriceEt = finder.castView(view, R.id.current_price_et, "field 'currentPriceEt'");
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.current_price_ll, "field 'currentPriceLl'");
    target.currentPriceLl = finder.castView(view, R.id.current_price_ll, "field 'currentPriceLl'");
    view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
    target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to the views.
   */
  @Override
  public void unbind(T target) {
    target.titleTv = null;
    target.closeIb = null;
    target.originalPriceTv = null;
    target.currentPriceEt = null;
    target.cancelBtn = null;
    target.okBtn = null;
    target.currentPriceLl = null;
    target.keyboardFl = null;
  }
}
