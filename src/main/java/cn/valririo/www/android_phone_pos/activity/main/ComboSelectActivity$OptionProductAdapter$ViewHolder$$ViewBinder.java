/*
 * Fills the six @Bind fields of an OptionProductAdapter row holder from a row view: each id is
 * looked up as required, cast to the field's type and stored, and unbind clears them again. The
 * holder's constructor calls ButterKnife.bind, so this runs once for each new holder, before its
 * bind(position) writes names and prices into these views.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class ComboSelectActivity$OptionProductAdapter$ViewHolder$$ViewBinder<T extends ComboSelectActivity.OptionProductAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
		target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
		view = finder.findRequiredView(source, R.id.qty_rl, "field 'qtyRl'");
		target.qtyRl = finder.castView(view, R.id.qty_rl, "field 'qtyRl'");
		view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
		target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
		view = finder.findRequiredView(source, R.id.attrs_tv, "field 'attrsTv'");
		target.attrsTv = finder.castView(view, R.id.attrs_tv, "field 'attrsTv'");
		view = finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'");
		target.priceTv = finder.castView(view, R.id.price_tv, "field 'priceTv'");
		view = finder.findRequiredView(source, R.id.detail_iv, "field 'detailIv'");
		target.detailIv = finder.castView(view, R.id.detail_iv, "field 'detailIv'");
	}

	@Override
	public void unbind(T target) {
		target.qtyTv = null;
		target.qtyRl = null;
		target.nameTv = null;
		target.attrsTv = null;
		target.priceTv = null;
		target.detailIv = null;
	}
}
