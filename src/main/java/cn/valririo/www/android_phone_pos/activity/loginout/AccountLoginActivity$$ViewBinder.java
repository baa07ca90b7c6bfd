/*
 * Generated-style ButterKnife binder that wires AccountLoginActivity's widgets to its layout views
 * and routes their clicks to the activity. bind looks up each required view by id in source, casts
 * it into the matching target field and, for the six clickable views, attaches a debouncing
 * listener that forwards to target.onClick. unbind nulls the same ten fields, so bind must run
 * before the fields are used and unbind releases the view references afterwards.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class AccountLoginActivity$$ViewBinder<T extends AccountLoginActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * Each findRequiredView call throws if the id is missing from the inflated layout, so a
     * renamed or removed view fails at bind time instead of leaving a null field; the quoted
     * description names the field and method in that error.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.accountNameEt = finder.castView((View) finder.findRequiredView(source, R.id.account_name_et, "field 'accountNameEt'"), R.id.account_name_et, "field 'accountNameEt'");
        // The local view variable is reused for every clickable widget: it is cast into the field
        // and then gets a DebouncingOnClickListener, which drops rapid repeat taps before they
        // reach the shared onClick handler.
        View view = (View) finder.findRequiredView(source, R.id.account_clear_iv, "field 'accountClearIv' and method 'onClick'");
        target.accountClearIv = finder.castView(view, R.id.account_clear_iv, "field 'accountClearIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.accountPswEt = finder.castView((View) finder.findRequiredView(source, R.id.account_psw_et, "field 'accountPswEt'"), R.id.account_psw_et, "field 'accountPswEt'");
        view = (View) finder.findRequiredView(source, R.id.password_clear_iv, "field 'passwordClearIv' and method 'onClick'");
        target.passwordClearIv = finder.castView(view, R.id.password_clear_iv, "field 'passwordClearIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.loginMainPb = finder.castView((View) finder.findRequiredView(source, R.id.login_main_pb, "field 'loginMainPb'"), R.id.login_main_pb, "field 'loginMainPb'");
        target.loginSubPb = finder.castView((View) finder.findRequiredView(source, R.id.login_sub_pb, "field 'loginSubPb'"), R.id.login_sub_pb, "field 'loginSubPb'");
        view = (View) finder.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onClick'");
        target.loginBtn = finder.castView(view, R.id.login_btn, "field 'loginBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.regist_btn, "field 'registBtn' and method 'onClick'");
        target.registBtn = finder.castView(view, R.id.regist_btn, "field 'registBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.try_btn, "field 'tryBtn' and method 'onClick'");
        target.tryBtn = finder.castView(view, R.id.try_btn, "field 'tryBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.quick_login_btn, "field 'quickLoginBtn' and method 'onClick'");
        target.quickLoginBtn = finder.castView(view, R.id.quick_login_btn, "field 'quickLoginBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    /**
     * Clears exactly the fields that bind assigned; listeners stay attached to the views
     * themselves.
     */
    @Override
    public void unbind(T target) {
        target.accountNameEt = null;
        target.accountClearIv = null;
        target.accountPswEt = null;
        target.passwordClearIv = null;
        target.loginMainPb = null;
        target.loginSubPb = null;
        target.loginBtn = null;
        target.registBtn = null;
        target.tryBtn = null;
        target.quickLoginBtn = null;

    }


}
