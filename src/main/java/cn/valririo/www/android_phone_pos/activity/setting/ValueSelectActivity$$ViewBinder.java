/*
 * Binds the list and title views of a ValueSelectActivity into its fields, and unbind sets both
 * fields back to null.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class ValueSelectActivity$$ViewBinder<T extends ValueSelectActivity> implements ButterKnife.ViewBinder<T> {
	/**
	 * findRequiredView throws if either id is missing from the layout.
	 */
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.list, "field 'list'");
		target.list = finder.castView(view, R.id.list, "field 'list'");
		view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
		target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
	}

	@Override public void unbind(T target) {
		target.list = null;
		target.titleTv = null;
	}
}
