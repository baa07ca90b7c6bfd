/*
 * Connects WholesaleSubCategoryAdapter.ViewHolder's two view fields to their ids in a row view
 * through ButterKnife's ViewBinder interface. ButterKnife.bind in the holder's constructor fills
 * the fields, and unbind clears them.
 */
package cn.valririo.www.android_phone_pos.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import me.grantland.widget.AutofitTextView;

public class WholesaleSubCategoryAdapter$ViewHolder$$ViewBinder<T extends WholesaleSubCategoryAdapter.ViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with this field description when the id is missing from the row
        // layout.
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = (AutofitTextView) finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.num_tv, "field 'numTv'");
        target.numTv = (TextView) finder.castView(view, R.id.num_tv, "field 'numTv'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields stops the holder from keeping references to the row's views.
        target.nameTv = null;
        target.numTv = null;
    }
}
