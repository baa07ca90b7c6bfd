/*
 * Binds the subcategory popup's title, close button, list and OK button into the activity. Clicks
 * on both buttons go to onViewClicked, which tells them apart by the view's id.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import deadline.statebutton.StateButton;

public class PopHasSubCtgActivity$$ViewBinder<T extends PopHasSubCtgActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onViewClicked'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onViewClicked'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    // The clicked view is forwarded, so onViewClicked takes its ok_btn branch here and its
    // close_ib branch for the listener above.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields releases the views once the activity is unbound.
    target.titleTv = null;
    target.closeIb = null;
    target.lv = null;
    target.okBtn = null;
  }
}
