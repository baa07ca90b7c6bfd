/*
 * Wires HandoverActivity's nine view fields to the views found by ID in the given source and
 * routes clicks on four of them (back, print label, OK and print-products) to the activity's
 * single onClick. unbind clears the same nine fields, so the activity stops holding references to
 * the views. bind must run after the activity's layout is set, because every lookup is required
 * and fails, naming the quoted field, when its ID is absent.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.refactor.library.SmoothCheckBox;

public class HandoverActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.loginout.HandoverActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes two steps: the view is found first, then cast to the field's declared type.
    // The description string is used only in the error raised when the ID is missing or the cast
    // does not fit.
    view = finder.findRequiredView(source, R.id.cashier_iv, "field 'cashierIv'");
    target.cashierIv = finder.castView(view, R.id.cashier_iv, "field 'cashierIv'");
    view = finder.findRequiredView(source, R.id.back_ll, "field 'backLl' and method 'onClick'");
    target.backLl = finder.castView(view, R.id.back_ll, "field 'backLl'");
    // Clicks go through ButterKnife's debouncing listener, so a quick burst of taps reaches
    // onClick once instead of several times. onClick tells the four clickable views apart by view
    // ID, so all of them can share one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.login_time_tv, "field 'loginTimeTv'");
    target.loginTimeTv = finder.castView(view, R.id.login_time_tv, "field 'loginTimeTv'");
    view = finder.findRequiredView(source, R.id.handover_els, "field 'handoverEls'");
    target.handoverEls = finder.castView(view, R.id.handover_els, "field 'handoverEls'");
    view = finder.findRequiredView(source, R.id.print_scb, "field 'printScb'");
    target.printScb = finder.castView(view, R.id.print_scb, "field 'printScb'");
    view = finder.findRequiredView(source, R.id.print_tv, "field 'printTv' and method 'onClick'");
    target.printTv = finder.castView(view, R.id.print_tv, "field 'printTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.print_products_btn, "field 'printProductsBtn' and method 'onClick'");
    target.printProductsBtn = finder.castView(view, R.id.print_products_btn, "field 'printProductsBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the nine fields that bind assigns. A field added to bind has to be cleared
    // here too, or the activity keeps holding that view.
    target.cashierIv = null;
    target.backLl = null;
    target.nameTv = null;
    target.loginTimeTv = null;
    target.handoverEls = null;
    target.printScb = null;
    target.printTv = null;
    target.okBtn = null;
    target.printProductsBtn = null;
  }
}
