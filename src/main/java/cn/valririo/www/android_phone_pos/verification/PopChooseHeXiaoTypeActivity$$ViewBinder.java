/*
 * ButterKnife view binder for the verification-type pop-up. bind looks up each required view by id
 * in source, casts it into the matching field of the target activity, and gives the four buttons
 * debouncing click listeners that all forward to target.onViewClicked, which tells them apart by
 * view id. findRequiredView fails if any listed id is missing from the layout. unbind sets the
 * five fields back to null.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import deadline.statebutton.StateButton;

public class PopChooseHeXiaoTypeActivity$$ViewBinder<T extends PopChooseHeXiaoTypeActivity>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.msg_tv, "field 'msgTv'");
		target.msgTv = (TextView) finder.castView(view, R.id.msg_tv, "field 'msgTv'");
		// The description string is only used in the error raised if the view is missing or has
		// the wrong type.
		view = (View) finder.findRequiredView(source, R.id.online_store_btn, "field 'onlineStoreBtn' and method 'onViewClicked'");
		target.onlineStoreBtn = (StateButton) finder.castView(view, R.id.online_store_btn, "field 'onlineStoreBtn'");
		// Debouncing ignores repeat clicks until the current one is handled, so one quick double
		// tap does not open two screens.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.group_purchase_btn, "field 'groupPurchaseBtn' and method 'onViewClicked'");
		target.groupPurchaseBtn = (StateButton) finder.castView(view, R.id.group_purchase_btn, "field 'groupPurchaseBtn'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.scan_buy_btn, "field 'scanBuyBtn' and method 'onViewClicked'");
		target.scanBuyBtn = (StateButton) finder.castView(view, R.id.scan_buy_btn, "field 'scanBuyBtn'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
		// Last button bound; all four listeners call the same onViewClicked.
		view = (View) finder.findRequiredView(source, R.id.coupon_btn, "field 'couponBtn' and method 'onViewClicked'");
		target.couponBtn = (StateButton) finder.castView(view, R.id.coupon_btn, "field 'couponBtn'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
	}

	@Override
	public void unbind(T target) {
		// Clears each field set in bind; the click listeners stay on the views.
		target.msgTv = null;
		target.onlineStoreBtn = null;
		target.groupPurchaseBtn = null;
		target.scanBuyBtn = null;
		target.couponBtn = null;
	}
}
