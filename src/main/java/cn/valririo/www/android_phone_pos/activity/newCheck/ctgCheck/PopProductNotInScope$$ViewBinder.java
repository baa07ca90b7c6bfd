/*
 * Binds the five text views and the OK button of the out-of-scope product popup. The OK button is
 * wired to the activity's no-argument onViewClicked.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import deadline.statebutton.StateButton;

public class PopProductNotInScope$$ViewBinder<T extends PopProductNotInScope> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
    target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.category_tv, "field 'categoryTv'");
    target.categoryTv = finder.castView(view, R.id.category_tv, "field 'categoryTv'");
    // The underscored field names are used as they stand. The quoted strings only label the field
    // in the missing-view error.
    view = finder.findRequiredView(source, R.id.category_str_tv, "field 'category_str_tv'");
    target.category_str_tv = finder.castView(view, R.id.category_str_tv, "field 'category_str_tv'");
    view = finder.findRequiredView(source, R.id.hint_tv, "field 'hint_tv'");
    target.hint_tv = finder.castView(view, R.id.hint_tv, "field 'hint_tv'");
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onViewClicked'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    // The clicked view is not forwarded because onViewClicked takes no argument. The OK button is
    // the only clickable view bound here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Every bound field is nulled so the activity keeps no view references after unbind.
    target.barcodeTv = null;
    target.nameTv = null;
    target.categoryTv = null;
    target.category_str_tv = null;
    target.hint_tv = null;
    target.okBtn = null;
  }
}
