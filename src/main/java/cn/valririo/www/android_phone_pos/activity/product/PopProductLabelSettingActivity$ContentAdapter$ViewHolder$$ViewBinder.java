/*
 * Binds the single text view of a label content grid cell into its ViewHolder; unbind clears it
 * again.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class PopProductLabelSettingActivity$ContentAdapter$ViewHolder$$ViewBinder<T  extends PopProductLabelSettingActivity.ContentAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.contentTv = finder.castView(finder.findRequiredView(source, R.id.content_tv, "field 'contentTv'"), R.id.content_tv, "field 'contentTv'");
    }

    @Override
    public void unbind(T target) {
        target.contentTv = null;
    }
}
