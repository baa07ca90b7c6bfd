/*
 * Binds eight views of the source layout into MenuActivity's fields by id, and sends clicks on
 * three of them to the target's onClick. unbind clears the same eight fields.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MenuActivity$$ViewBinder<T extends MenuActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up by id and then cast to its field's type. The quoted description names
    // the field in any error ButterKnife reports for that id.
    view = (View) finder.findRequiredView(source, R.id.menu_gv, "field 'menuGv'");
    target.menuGv = (GridView) finder.castView(view, R.id.menu_gv, "field 'menuGv'");
    view = (View) finder.findRequiredView(source, R.id.cashier_iv, "field 'cashierIv'");
    target.cashierIv = (CircleImageView) finder.castView(view, R.id.cashier_iv, "field 'cashierIv'");
    // One lookup serves both the field and the listener, so back_ll, handover_tv and billing_ll
    // each forward their clicks to target.onClick. onClick then tells them apart by view id.
    view = (View) finder.findRequiredView(source, R.id.back_ll, "field 'backLl' and method 'onClick'");
    target.backLl = (LinearLayout) finder.castView(view, R.id.back_ll, "field 'backLl'");
    // DebouncingOnClickListener drops further clicks on any bound view until the current click has
    // been handled, so one tap cannot fire onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = (TextView) finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = (View) finder.findRequiredView(source, R.id.login_time_tv, "field 'loginTimeTv'");
    target.loginTimeTv = (TextView) finder.castView(view, R.id.login_time_tv, "field 'loginTimeTv'");
    view = (View) finder.findRequiredView(source, R.id.handover_tv, "field 'handoverTv' and method 'onClick'");
    target.handoverTv = (TextView) finder.castView(view, R.id.handover_tv, "field 'handoverTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.menu_ll, "field 'menuLl'");
    target.menuLl = (LinearLayout) finder.castView(view, R.id.menu_ll, "field 'menuLl'");
    view = (View) finder.findRequiredView(source, R.id.billing_ll, "field 'billingLl' and method 'onClick'");
    target.billingLl = (LinearLayout) finder.castView(view, R.id.billing_ll, "field 'billingLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clears every field that bind set. The click listeners stay on the views and still point at
    // the target.
    target.menuGv = null;
    target.cashierIv = null;
    target.backLl = null;
    target.nameTv = null;
    target.loginTimeTv = null;
    target.handoverTv = null;
    target.menuLl = null;
    target.billingLl = null;
  }
}
