/*
 * ButterKnife view binder for the scan-buy type pop-up. bind looks up the message text and two
 * buttons by id, casts them into the target's fields, and gives both buttons debouncing listeners
 * that call target.onViewClicked. A missing id makes findRequiredView fail. unbind sets all three
 * fields back to null.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import deadline.statebutton.StateButton;

public class PopScanBuyTypeActivity$$ViewBinder<T extends PopScanBuyTypeActivity>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.msg_tv, "field 'msgTv'");
		target.msgTv = (TextView) finder.castView(view, R.id.msg_tv, "field 'msgTv'");
		view = (View) finder.findRequiredView(source, R.id.camera_btn, "field 'cameraBtn' and method 'onViewClicked'");
		target.cameraBtn = (StateButton) finder.castView(view, R.id.camera_btn, "field 'cameraBtn'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
		// Both buttons share onViewClicked, which separates them by id.
		view = (View) finder.findRequiredView(source, R.id.sacn_btn, "field 'sacnBtn' and method 'onViewClicked'");
		target.sacnBtn = (StateButton) finder.castView(view, R.id.sacn_btn, "field 'sacnBtn'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
	}

	@Override
	public void unbind(T target) {
		// Clears each field set in bind.
		target.msgTv = null;
		target.cameraBtn = null;
		target.sacnBtn = null;
	}
}
