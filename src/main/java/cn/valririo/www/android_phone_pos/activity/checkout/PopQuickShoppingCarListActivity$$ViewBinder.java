/*
 * Binds the eleven views of the quick shopping-cart popup layout to
 * PopQuickShoppingCarListActivity's fields. Five of them (empty area, clear, hang, checkout and
 * cart icon) get click listeners that all call the activity's single onClick, which tells them
 * apart by view id. unbind nulls every field it set.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

@SuppressWarnings("unchecked")
public class PopQuickShoppingCarListActivity$$ViewBinder<T extends PopQuickShoppingCarListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method, so a missing empty_ll view gives an
    // error that points to both.
    view = finder.findRequiredView(source, R.id.empty_ll, "field 'emptyLl' and method 'onClick'");
    // castView converts the found View to the field's declared type, such as LinearLayout here.
    target.emptyLl = finder.castView(view, R.id.empty_ll, "field 'emptyLl'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          // Each clickable view forwards to the same onClick, and the activity's switch on
          // v.getId() picks the action.
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.clear_tv, "field 'clearTv' and method 'onClick'");
    target.clearTv = finder.castView(view, R.id.clear_tv, "field 'clearTv'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    // The list view is bound without a click listener; the activity sets its own item listener in
    // onCreate.
    view = finder.findRequiredView(source, R.id.data_ls, "field 'dataLs'");
    target.dataLs = finder.castView(view, R.id.data_ls, "field 'dataLs'");
    view = finder.findRequiredView(source, R.id.quick_currency_tv, "field 'quickCurrencyTv'");
    target.quickCurrencyTv = finder.castView(view, R.id.quick_currency_tv, "field 'quickCurrencyTv'");
    view = finder.findRequiredView(source, R.id.quick_amount_tv, "field 'quickAmountTv'");
    target.quickAmountTv = finder.castView(view, R.id.quick_amount_tv, "field 'quickAmountTv'");
    view = finder.findRequiredView(source, R.id.hang_tv, "field 'hangTv' and method 'onClick'");
    target.hangTv = finder.castView(view, R.id.hang_tv, "field 'hangTv'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.checkout_tv, "field 'checkoutTv' and method 'onClick'");
    target.checkoutTv = finder.castView(view, R.id.checkout_tv, "field 'checkoutTv'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.quick_bottom_rl, "field 'quickBottomRl'");
    target.quickBottomRl = finder.castView(view, R.id.quick_bottom_rl, "field 'quickBottomRl'");
    view = finder.findRequiredView(source, R.id.quick_qty_tv, "field 'quickQtyTv'");
    target.quickQtyTv = finder.castView(view, R.id.quick_qty_tv, "field 'quickQtyTv'");
    // Tapping the cart icon also goes through onClick, where it closes the popup with
    // RESULT_CANCELED.
    view = finder.findRequiredView(source, R.id.car_rl, "field 'carRl' and method 'onClick'");
    target.carRl = finder.castView(view, R.id.car_rl, "field 'carRl'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    // quickCheckoutRl is only bound; no listener is attached to it here.
    view = finder.findRequiredView(source, R.id.quick_checkout_rl, "field 'quickCheckoutRl'");
    target.quickCheckoutRl = finder.castView(view, R.id.quick_checkout_rl, "field 'quickCheckoutRl'");
  }

  @Override
  public void unbind(T target) {
    // Clearing all eleven fields lets the views be released once the activity is unbound.
    target.emptyLl = null;
    target.clearTv = null;
    target.dataLs = null;
    target.quickCurrencyTv = null;
    target.quickAmountTv = null;
    target.hangTv = null;
    target.checkoutTv = null;
    target.quickBottomRl = null;
    target.quickQtyTv = null;
    target.carRl = null;
    target.quickCheckoutRl = null;
  }
}
