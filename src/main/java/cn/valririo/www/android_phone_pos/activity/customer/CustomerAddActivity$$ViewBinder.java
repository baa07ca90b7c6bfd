/*
 * Wires each widget in the customer-add form to its field on the target activity and routes taps
 * on selected widgets to that activity's single onClick handler. bind runs once after the layout
 * is set. For every id it looks the view up in source, casts it to the field's type and assigns
 * it. Seven of those views also get a debounced click listener. unbind later sets every field that
 * bind assigned back to null. bind must therefore run before any code reads those fields, and
 * unbind leaves them null for anything that runs after it.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class CustomerAddActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.customer.CustomerAddActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Fields are filled in a fixed order, and the local view variable is reused for each lookup. The
   * listener attached after a lookup therefore always belongs to the view fetched just before it.
   * A failure partway through leaves the earlier fields set and the later ones untouched.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent from the layout, and
    // the quoted description names the field in that failure. castView fails in the same way when
    // the view is not of the field's declared type, here a FormEditText.
    view = finder.findRequiredView(source, R.id.card_num_et, "field 'cardNumEt'");
    target.cardNumEt = finder.castView(view, R.id.card_num_et, "field 'cardNumEt'");
    // This description mentions both the field and onClick because this view is bound to the field
    // and is also one of the ids listed in the activity's @OnClick annotation.
    view = finder.findRequiredView(source, R.id.ctg_tv, "field 'ctgTv' and method 'onClick'");
    target.ctgTv = finder.castView(view, R.id.ctg_tv, "field 'ctgTv'");
    // DebouncingOnClickListener drops a second click that arrives before the main thread has
    // re-enabled clicks, so a double tap on the category row calls onClick once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // The tapped view is passed through unchanged, and the activity's onClick uses its id to
          // pick the branch to run.
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.name_et, "field 'nameEt'");
    target.nameEt = finder.castView(view, R.id.name_et, "field 'nameEt'");
    view = finder.findRequiredView(source, R.id.tel_et, "field 'telEt'");
    target.telEt = finder.castView(view, R.id.tel_et, "field 'telEt'");
    view = finder.findRequiredView(source, R.id.psw_et, "field 'pswEt'");
    target.pswEt = finder.castView(view, R.id.psw_et, "field 'pswEt'");
    // The birthday text view opens a date picker through onClick. It must be clickable because it
    // is a TextView, not an editable field.
    view = finder.findRequiredView(source, R.id.birthday_tv, "field 'birthdayTv' and method 'onClick'");
    target.birthdayTv = finder.castView(view, R.id.birthday_tv, "field 'birthdayTv'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // Binds the expiry date text view in the same way as birthday: field assignment plus a
    // debounced click that opens its own date picker.
    view = finder.findRequiredView(source, R.id.expiryDate_tv, "field 'expiryDateTv' and method 'onClick'");
    target.expiryDateTv = finder.castView(view, R.id.expiryDate_tv, "field 'expiryDateTv'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.addr_et, "field 'addrEt'");
    target.addrEt = finder.castView(view, R.id.addr_et, "field 'addrEt'");
    view = finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'");
    target.remarkEt = finder.castView(view, R.id.remark_et, "field 'remarkEt'");
    // The action view submits the form through onClick. The debouncing here works together with
    // the fast-click check inside the handler to limit duplicate submissions.
    view = finder.findRequiredView(source, R.id.action_tv, "field 'actionTv' and method 'onClick'");
    target.actionTv = finder.castView(view, R.id.action_tv, "field 'actionTv'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // The two clear icons are bound with click handlers so that tapping one empties its matching
    // date field and hides the icon.
    view = finder.findRequiredView(source, R.id.exp_clear_iv, "field 'expClearIv' and method 'onClick'");
    target.expClearIv = finder.castView(view, R.id.exp_clear_iv, "field 'expClearIv'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.birthday_clear_iv, "field 'birthdayClearIv' and method 'onClick'");
    target.birthdayClearIv = finder.castView(view, R.id.birthday_clear_iv, "field 'birthdayClearIv'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.qq_et, "field 'qqEt'");
    target.qqEt = finder.castView(view, R.id.qq_et, "field 'qqEt'");
    view = finder.findRequiredView(source, R.id.email_et, "field 'emailEt'");
    target.emailEt = finder.castView(view, R.id.email_et, "field 'emailEt'");
    // creditSp and sex_sp get no listener here. The activity installs their item-selected
    // listeners itself after binding.
    view = finder.findRequiredView(source, R.id.credit_sp, "field 'creditSp'");
    target.creditSp = finder.castView(view, R.id.credit_sp, "field 'creditSp'");
    view = finder.findRequiredView(source, R.id.credit_down_iv, "field 'creditDownIv'");
    target.creditDownIv = finder.castView(view, R.id.credit_down_iv, "field 'creditDownIv'");
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.credit_ll, "field 'creditLl'");
    target.creditLl = finder.castView(view, R.id.credit_ll, "field 'creditLl'");
    view = finder.findRequiredView(source, R.id.ctg_ll, "field 'ctgLl'");
    target.ctgLl = finder.castView(view, R.id.ctg_ll, "field 'ctgLl'");
    view = finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl'");
    target.guiderLl = finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
    // guiderTv is clickable even though its container guiderLl is bound separately. The activity
    // shows or hides that container depending on the industry mode.
    view = finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv' and method 'onClick'");
    target.guiderTv = finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.creditlimit_et, "field 'creditlimitEt'");
    target.creditlimitEt = finder.castView(view, R.id.creditlimit_et, "field 'creditlimitEt'");
    view = finder.findRequiredView(source, R.id.creditlimit_ll, "field 'creditlimitLl'");
    target.creditlimitLl = finder.castView(view, R.id.creditlimit_ll, "field 'creditlimitLl'");
    // Custom attribute rows are later inflated into content_ll and looked up by tag, so this
    // container must be bound before they are added.
    view = finder.findRequiredView(source, R.id.content_ll, "field 'content_ll'");
    target.content_ll = finder.castView(view, R.id.content_ll, "field 'content_ll'");
    view = finder.findRequiredView(source, R.id.sex_sp, "field 'sex_sp'");
    target.sex_sp = finder.castView(view, R.id.sex_sp, "field 'sex_sp'");
    view = finder.findRequiredView(source, R.id.sex_iv, "field 'sex_iv'");
    target.sex_iv = finder.castView(view, R.id.sex_iv, "field 'sex_iv'");
    // The label views bound from here on get a leading asterisk when their attribute is configured
    // as required.
    view = finder.findRequiredView(source, R.id.sex_str_tv, "field 'sex_str_tv'");
    target.sex_str_tv = finder.castView(view, R.id.sex_str_tv, "field 'sex_str_tv'");
    view = finder.findRequiredView(source, R.id.birthday_str_tv, "field 'birthday_str_tv'");
    target.birthday_str_tv = finder.castView(view, R.id.birthday_str_tv, "field 'birthday_str_tv'");
    view = finder.findRequiredView(source, R.id.qq_str_tv, "field 'qq_str_tv'");
    target.qq_str_tv = finder.castView(view, R.id.qq_str_tv, "field 'qq_str_tv'");
    view = finder.findRequiredView(source, R.id.email_str_tv, "field 'email_str_tv'");
    target.email_str_tv = finder.castView(view, R.id.email_str_tv, "field 'email_str_tv'");
    view = finder.findRequiredView(source, R.id.addr_str_tv, "field 'addr_str_tv'");
    target.addr_str_tv = finder.castView(view, R.id.addr_str_tv, "field 'addr_str_tv'");
    view = finder.findRequiredView(source, R.id.remark_str_tv, "field 'remark_str_tv'");
    target.remark_str_tv = finder.castView(view, R.id.remark_str_tv, "field 'remark_str_tv'");
  }

  /**
   * Clears each view reference that bind set, one to one, so the activity no longer holds the
   * inflated views. Click listeners stay attached to the views themselves and are not removed
   * here.
   */
  @Override public void unbind(T target) {
    target.cardNumEt = null;
    target.ctgTv = null;
    target.nameEt = null;
    target.telEt = null;
    target.pswEt = null;
    target.birthdayTv = null;
    target.expiryDateTv = null;
    target.addrEt = null;
    target.remarkEt = null;
    target.actionTv = null;
    target.expClearIv = null;
    target.birthdayClearIv = null;
    target.qqEt = null;
    target.emailEt = null;
    target.creditSp = null;
    target.creditDownIv = null;
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.creditLl = null;
    target.ctgLl = null;
    target.guiderLl = null;
    target.guiderTv = null;
    target.creditlimitEt = null;
    target.creditlimitLl = null;
    target.content_ll = null;
    target.sex_sp = null;
    target.sex_iv = null;
    target.sex_str_tv = null;
    target.birthday_str_tv = null;
    target.qq_str_tv = null;
    target.email_str_tv = null;
    target.addr_str_tv = null;
    target.remark_str_tv = null;
  }
}
