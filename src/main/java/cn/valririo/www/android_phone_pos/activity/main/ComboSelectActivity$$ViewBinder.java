/*
 * Connects a ComboSelectActivity to its inflated layout. bind looks up each required view by
 * resource id in the source, casts it to the type of the matching field and stores it on the
 * target. For the guider, remark and choose views it also installs a debounced click listener that
 * forwards to the activity's one onClick handler. unbind sets the same fields back to null so the
 * activity stops holding views. bind must run before any code reads these fields, and the ids and
 * fields here have to match the @Bind fields declared on the activity.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * The type bound lets this binder serve ComboSelectActivity and any subclass of it.
 */
public class ComboSelectActivity$$ViewBinder<T extends ComboSelectActivity> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// One local is reused for every lookup. findRequiredView fails instead of returning null
		// when an id is absent, and the quoted description is what the error names, so a layout
		// missing any of these ids stops binding at that view.
		View view;
		view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
		target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
		view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
		target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
		view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
		target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
		view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
		target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
		view = finder.findRequiredView(source, R.id.current_symbol_tv, "field 'currentSymbolTv'");
		target.currentSymbolTv = finder.castView(view, R.id.current_symbol_tv, "field 'currentSymbolTv'");
		view = finder.findRequiredView(source, R.id.current_price_tv, "field 'currentPriceTv'");
		target.currentPriceTv = finder.castView(view, R.id.current_price_tv, "field 'currentPriceTv'");
		view = finder.findRequiredView(source, R.id.original_symbol_tv, "field 'originalSymbolTv'");
		target.originalSymbolTv = finder.castView(view, R.id.original_symbol_tv, "field 'originalSymbolTv'");
		view = finder.findRequiredView(source, R.id.original_price_tv, "field 'originalPriceTv'");
		target.originalPriceTv = finder.castView(view, R.id.original_price_tv, "field 'originalPriceTv'");
		view = finder.findRequiredView(source, R.id.del_line_v, "field 'delLineV'");
		// The strike line is declared as a plain View, so it is stored without a cast.
		target.delLineV = view;
		view = finder.findRequiredView(source, R.id.original_rl, "field 'originalRl'");
		target.originalRl = finder.castView(view, R.id.original_rl, "field 'originalRl'");
		view = finder.findRequiredView(source, R.id.current_ll, "field 'currentLl'");
		target.currentLl = finder.castView(view, R.id.current_ll, "field 'currentLl'");
		view = finder.findRequiredView(source, R.id.regular_nls, "field 'regularNls'");
		target.regularNls = finder.castView(view, R.id.regular_nls, "field 'regularNls'");
		view = finder.findRequiredView(source, R.id.option_product_elv, "field 'optionProductElv'");
		target.optionProductElv = finder.castView(view, R.id.option_product_elv, "field 'optionProductElv'");
		view = finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv' and method 'onClick'");
		target.guiderTv = finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
		// The debouncing listener ignores a click that arrives while an earlier debounced click is
		// still being handled, so a fast double tap on confirm does not run onClick twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv' and method 'onClick'");
		target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.choose_btn, "field 'chooseBtn' and method 'onClick'");
		target.chooseBtn = finder.castView(view, R.id.choose_btn, "field 'chooseBtn'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.guider_flag_iv, "field 'guiderFlagIv'");
		target.guiderFlagIv = finder.castView(view, R.id.guider_flag_iv, "field 'guiderFlagIv'");
		view = finder.findRequiredView(source, R.id.remark_flag_iv, "field 'remarkFlagIv'");
		target.remarkFlagIv = finder.castView(view, R.id.remark_flag_iv, "field 'remarkFlagIv'");
	}

	@Override
	public void unbind(T target) {
		// Clears exactly the fields bind set. The click listeners stay attached to the views
		// themselves.
		target.leftIv = null;
		target.titleTv = null;
		target.rightIv = null;
		target.nameTv = null;
		target.currentSymbolTv = null;
		target.currentPriceTv = null;
		target.originalSymbolTv = null;
		target.originalPriceTv = null;
		target.delLineV = null;
		target.originalRl = null;
		target.currentLl = null;
		target.regularNls = null;
		target.optionProductElv = null;
		target.guiderTv = null;
		target.remarkTv = null;
		target.chooseBtn = null;
		target.guiderFlagIv = null;
		target.remarkFlagIv = null;
	}
}
