/*
 * Binds the views of the point-exchange dialog layout to the matching fields of a
 * PopPointExMoneyActivity and sends cancel button clicks to its onClick. unbind clears the same
 * six fields again.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

@SuppressWarnings("unchecked")
public class PopPointExMoneyActivity$$ViewBinder<T extends PopPointExMoneyActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that quotes the description string if the layout has no
    // view with this id, so each id must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          // DebouncingOnClickListener ignores rapid repeat taps, so a double tap on cancel reaches
          // onClick once.
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.point_et, "field 'pointEt'");
    target.pointEt = finder.castView(view, R.id.point_et, "field 'pointEt'");
    view = finder.findRequiredView(source, R.id.ex_money_tv, "field 'exMoneyTv'");
    target.exMoneyTv = finder.castView(view, R.id.ex_money_tv, "field 'exMoneyTv'");
    view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
    target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
    target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
    view = finder.findRequiredView(source, R.id.currency_tv, "field 'currencyTv'");
    target.currencyTv = finder.castView(view, R.id.currency_tv, "field 'currencyTv'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every bound field keeps the activity from holding on to its views after unbinding.
    target.cancelBtn = null;
    target.pointEt = null;
    target.exMoneyTv = null;
    target.keyboardFl = null;
    target.rootRl = null;
    target.currencyTv = null;
  }
}
