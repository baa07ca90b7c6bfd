/*
 * Connects CustomerRechargeActivity's view fields to the views in its layout, and routes the money
 * and gift rows to the activity's onClick handler. bind looks up each id in the given source,
 * casts the view to the field's type and stores it on the target. unbind clears those same fields
 * again, so bind has to run after the layout has been set.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import me.grantland.widget.AutofitTextView;

public class CustomerRechargeActivity$$ViewBinder<T extends CustomerRechargeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with an error naming the field if the id is absent from the source,
    // so every view listed here must exist in the layout. castView then reports a wrong widget
    // type the same way.
    target.leftIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
    target.titleTv = (AutofitTextView) finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
    target.rightTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'"), R.id.right_tv, "field 'rightTv'");
    target.rechargeSymbolTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.recharge_symbol_tv, "field 'rechargeSymbolTv'"), R.id.recharge_symbol_tv, "field 'rechargeSymbolTv'");
    target.moneyTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.money_tv, "field 'moneyTv'"), R.id.money_tv, "field 'moneyTv'");
    // The money row is fetched once and serves both as the field and as the click target, which is
    // why its description names both the field and the method.
    View view = (View) finder.findRequiredView(source, R.id.money_ll, "field 'moneyLl' and method 'onClick'");
    target.moneyLl = (LinearLayout) finder.castView(view, R.id.money_ll, "field 'moneyLl'");
    // The debouncing listener lets one click through until its posted reset runs, so a quick
    // double tap on the row reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.giftNameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.gift_name_tv, "field 'giftNameTv'"), R.id.gift_name_tv, "field 'giftNameTv'");
    target.giftSymbolTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.gift_symbol_tv, "field 'giftSymbolTv'"), R.id.gift_symbol_tv, "field 'giftSymbolTv'");
    target.giftTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.gift_tv, "field 'giftTv'"), R.id.gift_tv, "field 'giftTv'");
    // This follows the same pattern as the money row: the gift row is stored and routed to the
    // same onClick, which tells the two rows apart by view id.
    View view1 = (View) finder.findRequiredView(source, R.id.gift_ll, "field 'giftLl' and method 'onClick'");
    target.giftLl = (LinearLayout) finder.castView(view1, R.id.gift_ll, "field 'giftLl'");
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.manualRechargeLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.manual_recharge_ll, "field 'manualRechargeLl'"), R.id.manual_recharge_ll, "field 'manualRechargeLl'");
    target.ruleLs = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.rule_ls, "field 'ruleLs'"), R.id.rule_ls, "field 'ruleLs'");
    target.keyboardFl = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'"), R.id.keyboard_fl, "field 'keyboardFl'");
    target.noRechargeRulesTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.no_recharge_rules_tv, "field 'noRechargeRulesTv'"), R.id.no_recharge_rules_tv, "field 'noRechargeRulesTv'");
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared here; the click listeners set in bind stay attached to their
    // views.
    target.leftIv = null;
    target.titleTv = null;
    target.rightTv = null;
    target.rechargeSymbolTv = null;
    target.moneyTv = null;
    target.moneyLl = null;
    target.giftNameTv = null;
    target.giftSymbolTv = null;
    target.giftTv = null;
    target.giftLl = null;
    target.manualRechargeLl = null;
    target.ruleLs = null;
    target.keyboardFl = null;
    target.noRechargeRulesTv = null;
  }
}
