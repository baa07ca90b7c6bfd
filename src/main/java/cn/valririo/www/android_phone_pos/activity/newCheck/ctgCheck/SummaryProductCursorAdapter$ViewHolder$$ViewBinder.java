/*
 * Connects the seven view fields of SummaryProductCursorAdapter.ViewHolder to views in a row
 * layout by resource id, and clears them again. bind looks up each id with findRequiredView, which
 * fails with the quoted field description when the id is absent from the layout, and then casts
 * the view to the field's declared type. unbind sets the same seven fields back to null so that
 * the holder no longer refers to the row's views.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * The type bound T only has to be a ViewHolder, so any subclass of the holder can be filled by
 * this binder.
 */
public class SummaryProductCursorAdapter$ViewHolder$$ViewBinder<T extends SummaryProductCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.barcodeTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'"), R.id.barcode_tv, "field 'barcodeTv'");
        target.nameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        // The field name and the id differ here: stockTv is filled from checked_stock_tv, which is
        // the view that updateStockViews writes the counted or adjusted stock into.
        target.stockTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.checked_stock_tv, "field 'stockTv'"), R.id.checked_stock_tv, "field 'stockTv'");
        target.extTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.ext_tv, "field 'extTv'"), R.id.ext_tv, "field 'extTv'");
        target.originalStockTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.original_stock_tv, "field 'originalStockTv'"), R.id.original_stock_tv, "field 'originalStockTv'");
        target.batch_no_tv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.batch_no_tv, "field 'batch_no_tv'"), R.id.batch_no_tv, "field 'batch_no_tv'");
        // This is the only field that is an ImageView. A layout that uses another view type under
        // batch_arrow_iv would fail at the cast rather than at the lookup.
        target.batch_arrow_iv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.batch_arrow_iv, "field 'batch_arrow_iv'"), R.id.batch_arrow_iv, "field 'batch_arrow_iv'");
    }

    @Override
    public void unbind(T target) {
        // The fields are cleared in the same order they were bound. Nothing here touches the views
        // themselves.
        target.barcodeTv = null;
        target.nameTv = null;
        target.stockTv = null;
        target.extTv = null;
        target.originalStockTv = null;
        target.batch_no_tv = null;
        target.batch_arrow_iv = null;
    }
}
