/*
 * Looks up each view of the zero-stock product list screen in the given source and casts it into
 * the matching field of the activity. It also connects the revoke and confirm views to the
 * activity's single onClick handler, which tells them apart by view id. bind must run after the
 * layout is inflated, because every lookup is required, and unbind later clears the seven fields.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class CheckZeroProductListActivity$$ViewBinder<T extends CheckZeroProductListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails with an error that quotes this description string when the id is
    // absent, so a layout missing any of these ids stops binding at that view.
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.revoke_tv, "field 'revokeTv' and method 'onClick'");
    target.revokeTv = finder.castView(view, R.id.revoke_tv, "field 'revokeTv'");
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap does not open two notice dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
    target.productLs = finder.castView(view, R.id.product_ls, "field 'productLs'");
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_ll, "field 'bottomLl'");
    target.bottomLl = finder.castView(view, R.id.bottom_ll, "field 'bottomLl'");
    view = finder.findRequiredView(source, R.id.check_zero_num, "field 'checkZeroNum'");
    target.checkZeroNum = finder.castView(view, R.id.check_zero_num, "field 'checkZeroNum'");
  }

  @Override
  public void unbind(T target) {
    // unbind clears only the fields; the click listeners set in bind stay on the views.
    target.leftIv = null;
    target.revokeTv = null;
    target.titleBar = null;
    target.productLs = null;
    target.okBtn = null;
    target.bottomLl = null;
    target.checkZeroNum = null;
  }
}
