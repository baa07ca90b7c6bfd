/*
 * Wires the login screen's views into an AccountLoginQuickActivity. bind looks up each required
 * view by id in the source, casts it to the field's type and stores it. For the three clear
 * buttons, the login button and the normal-login button it also attaches a click listener that
 * forwards to the activity's single onClick. unbind clears the stored view fields, so bind must
 * run before any of them is read.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import com.andreabaccega.widget.FormEditText;

public class AccountLoginQuickActivity$$ViewBinder<T extends AccountLoginQuickActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails when its id is absent from source, so a layout missing any of
   * these ids cannot bind; the description string names the field or method for that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_name_et, "field 'accountNameEt'");
    target.accountNameEt = (FormEditText) finder.castView(view, R.id.account_name_et, "field 'accountNameEt'");
    view = finder.findRequiredView(source, R.id.account_name_clear_iv, "field 'accountNameClearIv' and method 'onClick'");
    target.accountNameClearIv = (ImageView) finder.castView(view, R.id.account_name_clear_iv, "field 'accountNameClearIv'");
    // ButterKnife's debouncing listener ignores further clicks on any debounced view until the
    // main thread has processed the current one, so rapid taps do not reach onClick several times
    // at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.account_tv, "field 'accountTv'");
    target.accountTv = (FormEditText) finder.castView(view, R.id.account_tv, "field 'accountTv'");
    view = finder.findRequiredView(source, R.id.account_clear_iv, "field 'accountClearIv' and method 'onClick'");
    target.accountClearIv = (ImageView) finder.castView(view, R.id.account_clear_iv, "field 'accountClearIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.password_tv, "field 'passwordTv'");
    target.passwordTv = (FormEditText) finder.castView(view, R.id.password_tv, "field 'passwordTv'");
    view = finder.findRequiredView(source, R.id.password_clear_iv, "field 'passwordClearIv' and method 'onClick'");
    target.passwordClearIv = (ImageView) finder.castView(view, R.id.password_clear_iv, "field 'passwordClearIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_main_pb, "field 'loginMainPb'");
    target.loginMainPb = (ProgressBar) finder.castView(view, R.id.login_main_pb, "field 'loginMainPb'");
    view = finder.findRequiredView(source, R.id.login_sub_pb, "field 'loginSubPb'");
    target.loginSubPb = (ProgressBar) finder.castView(view, R.id.login_sub_pb, "field 'loginSubPb'");
    view = finder.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onClick'");
    target.loginBtn = (RelativeLayout) finder.castView(view, R.id.login_btn, "field 'loginBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The normal-login button has no field, only a listener, so unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.normal_login_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only fields are nulled; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.accountNameEt = null;
    target.accountNameClearIv = null;
    target.accountTv = null;
    target.accountClearIv = null;
    target.passwordTv = null;
    target.passwordClearIv = null;
    target.loginMainPb = null;
    target.loginSubPb = null;
    target.loginBtn = null;
  }
}
