/*
 * Butter Knife binder for PopFlowSearchActivity. bind looks up each required view by id and casts
 * it into the activity's matching field. For clickable ids it installs a debouncing listener that
 * forwards to the activity's single onClick, which then switches on the view id. unbind nulls the
 * bound fields again. findRequiredView throws when an id is missing, so every id here must exist
 * in the layout the activity sets before it calls ButterKnife.bind.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class PopFlowSearchActivity$$ViewBinder<T extends PopFlowSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each listener attaches to whatever view it holds
    // at that moment, so each lookup must stay directly before its own setOnClickListener.
    View view;
    // The description string is only used in the error message when the view is missing.
    view = finder.findRequiredView(source, R.id.input_et, "field 'inputEt' and method 'onClick'");
    target.inputEt = finder.castView(view, R.id.input_et, "field 'inputEt'");
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap reaches
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.product_name_tv, "field 'productNameTv'");
    target.productNameTv = finder.castView(view, R.id.product_name_tv, "field 'productNameTv'");
    view = finder.findRequiredView(source, R.id.current_flow_qty_tv, "field 'currentFlowQtyTv'");
    target.currentFlowQtyTv = finder.castView(view, R.id.current_flow_qty_tv, "field 'currentFlowQtyTv'");
    view = finder.findRequiredView(source, R.id.current_flow_qty_ll, "field 'currentFlowQtyLl' and method 'onClick'");
    target.currentFlowQtyLl = finder.castView(view, R.id.current_flow_qty_ll, "field 'currentFlowQtyLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // dv and dv2 are kept as plain View with no cast; the activity toggles their visibility
    // together with the price and unit rows.
    view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
    target.dv = view;
    view = finder.findRequiredView(source, R.id.current_price_tv, "field 'currentPriceTv'");
    target.currentPriceTv = finder.castView(view, R.id.current_price_tv, "field 'currentPriceTv'");
    view = finder.findRequiredView(source, R.id.current_price_ll, "field 'currentPriceLl' and method 'onClick'");
    target.currentPriceLl = finder.castView(view, R.id.current_price_ll, "field 'currentPriceLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.dv2, "field 'dv2'");
    target.dv2 = view;
    view = finder.findRequiredView(source, R.id.current_unit_tv, "field 'currentUnitTv'");
    target.currentUnitTv = finder.castView(view, R.id.current_unit_tv, "field 'currentUnitTv'");
    view = finder.findRequiredView(source, R.id.unit_ll, "field 'unitLl' and method 'onClick'");
    target.unitLl = finder.castView(view, R.id.unit_ll, "field 'unitLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.arrow_down, "field 'arrowDown'");
    target.arrowDown = finder.castView(view, R.id.arrow_down, "field 'arrowDown'");
    view = finder.findRequiredView(source, R.id.supplier_select_rl, "field 'supplierSelectRl' and method 'onClick'");
    target.supplierSelectRl = finder.castView(view, R.id.supplier_select_rl, "field 'supplierSelectRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.supplier_tv, "field 'supplierTv'");
    target.supplierTv = finder.castView(view, R.id.supplier_tv, "field 'supplierTv'");
    // The back, close, scan and clear ids get only a listener and no field, because the activity
    // keeps no reference to them.
    view = finder.findRequiredView(source, R.id.back_iv, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.scan_iv, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.clear_iv, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the fields that bind assigned, so a newly bound field has to be added to both
    // methods.
    target.inputEt = null;
    target.productNameTv = null;
    target.currentFlowQtyTv = null;
    target.currentFlowQtyLl = null;
    target.dv = null;
    target.currentPriceTv = null;
    target.currentPriceLl = null;
    target.dv2 = null;
    target.currentUnitTv = null;
    target.unitLl = null;
    target.arrowDown = null;
    target.supplierSelectRl = null;
    target.supplierTv = null;
  }
}
