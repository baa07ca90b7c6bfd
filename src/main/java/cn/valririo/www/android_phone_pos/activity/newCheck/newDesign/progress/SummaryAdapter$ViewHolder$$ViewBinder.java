/*
 * Binds the two text views of one summary row, the name and the quantity, onto a
 * SummaryAdapter.ViewHolder. Both ids must exist in the row layout, because the finder lookups are
 * required.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class SummaryAdapter$ViewHolder$$ViewBinder<T extends SummaryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = (TextView) finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = (View) finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
        target.qtyTv = (TextView) finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
    }

    /**
     * Nulls both fields so the holder no longer refers to the row's views.
     */
    @Override
    public void unbind(T target) {

        target.nameTv = null;
        target.qtyTv = null;
    }
}
