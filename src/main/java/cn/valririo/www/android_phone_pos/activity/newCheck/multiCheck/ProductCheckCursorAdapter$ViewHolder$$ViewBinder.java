/*
 * Binds the seven views of a product check row into a ProductCheckCursorAdapter.ViewHolder by id,
 * and clears them again on unbind. Each lookup is required, so any row layout used with the
 * adapter must contain all seven ids, including the batch number text and the batch arrow.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class ProductCheckCursorAdapter$ViewHolder$$ViewBinder<T extends ProductCheckCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.barcodeTv = finder.castView((View) finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'"), R.id.barcode_tv, "field 'barcodeTv'");
        target.nameTv = finder.castView((View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        // The view with id checked_stock_tv fills the field named stockTv.
        target.stockTv = finder.castView((View) finder.findRequiredView(source, R.id.checked_stock_tv, "field 'stockTv'"), R.id.checked_stock_tv, "field 'stockTv'");
        target.extTv = finder.castView((View) finder.findRequiredView(source, R.id.ext_tv, "field 'extTv'"), R.id.ext_tv, "field 'extTv'");
        target.originalStockTv = finder.castView((View) finder.findRequiredView(source, R.id.original_stock_tv, "field 'originalStockTv'"), R.id.original_stock_tv, "field 'originalStockTv'");
        target.batch_no_tv = finder.castView((View) finder.findRequiredView(source, R.id.batch_no_tv, "field 'batch_no_tv'"), R.id.batch_no_tv, "field 'batch_no_tv'");
        target.batch_arrow_iv = finder.castView((View) finder.findRequiredView(source, R.id.batch_arrow_iv, "field 'batch_arrow_iv'"), R.id.batch_arrow_iv, "field 'batch_arrow_iv'");
    }

    @Override
    public void unbind(T target) {
        // unbind resets every field bound above, leaving the holder without view references.
        target.barcodeTv = null;
        target.nameTv = null;
        target.stockTv = null;
        target.extTv = null;
        target.originalStockTv = null;
        target.batch_no_tv = null;
        target.batch_arrow_iv = null;
    }
}
