/*
 * ButterKnife view binder for the coupon verification screen. bind looks up each required view by
 * id in source, casts it into the matching field of the target activity, and attaches debouncing
 * click listeners on the left icon and the back button that forward to target.onViewClicked.
 * findRequiredView fails when an id is missing from the layout, so the layout must contain every
 * id listed here. unbind sets the same nine fields back to null.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import deadline.statebutton.StateButton;

public class CouponVerificationActivity$$ViewBinder<T extends CouponVerificationActivity>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// The description string is only used in the error raised when the view or its cast is
		// wrong.
		view = (View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv' and method 'onViewClicked'");
		target.leftIv = (ImageView) finder.castView(view, R.id.left_iv, "field 'leftIv'");
		// DebouncingOnClickListener ignores further clicks until the current one has been handed
		// off, so a quick double tap reaches onViewClicked once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
		target.titleTv = (TextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
		view = (View) finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
		target.rightIv = (ImageView) finder.castView(view, R.id.right_iv, "field 'rightIv'");
		view = (View) finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
		target.titleBar = (LinearLayout) finder.castView(view, R.id.title_bar, "field 'titleBar'");
		view = (View) finder.findRequiredView(source, R.id.check_state, "field 'checkState'");
		target.checkState = (ImageView) finder.castView(view, R.id.check_state, "field 'checkState'");
		view = (View) finder.findRequiredView(source, R.id.hexiao_pb, "field 'hexiaoPb'");
		target.hexiaoPb = (ProgressBar) finder.castView(view, R.id.hexiao_pb, "field 'hexiaoPb'");
		view = (View) finder.findRequiredView(source, R.id.loading_tv, "field 'loadingTv'");
		target.loadingTv = (TextView) finder.castView(view, R.id.loading_tv, "field 'loadingTv'");
		// Second view routed to the shared onViewClicked, which tells the two apart by view id.
		view = (View) finder.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'onViewClicked'");
		target.backBtn = (StateButton) finder.castView(view, R.id.back_btn, "field 'backBtn'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.hexiao_ll, "field 'hexiaoLl'");
		target.hexiaoLl = (LinearLayout) finder.castView(view, R.id.hexiao_ll, "field 'hexiaoLl'");
	}

	@Override
	public void unbind(T target) {
		// Clears every bound field so the activity holds no view references after unbinding; the
		// click listeners stay set on the views themselves.
		target.leftIv = null;
		target.titleTv = null;
		target.rightIv = null;
		target.titleBar = null;
		target.checkState = null;
		target.hexiaoPb = null;
		target.loadingTv = null;
		target.backBtn = null;
		target.hexiaoLl = null;
	}
}
