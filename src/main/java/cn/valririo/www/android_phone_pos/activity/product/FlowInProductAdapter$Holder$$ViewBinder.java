/*
 * Binds the nine view fields of a FlowInProductAdapter.Holder to views found by id in the given
 * source, and clears them again. bind looks up each id with the ButterKnife finder and casts the
 * view to the field's declared type. unbind drops every one of those references.
 * ButterKnife.bind(this, itemView) in the Holder constructor is what triggers bind.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class FlowInProductAdapter$Holder$$ViewBinder<T extends FlowInProductAdapter.Holder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails at once if the inflated layout lacks this id. The description
        // string names the field in that error, so a renamed id shows up when the row is first
        // created rather than at first use.
        view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
        target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.attr_tv, "field 'attrTv'");
        target.attrTv = finder.castView(view, R.id.attr_tv, "field 'attrTv'");
        view = finder.findRequiredView(source, R.id.current_amount_tv, "field 'currentAmountTv'");
        target.currentAmountTv = finder.castView(view, R.id.current_amount_tv, "field 'currentAmountTv'");
        view = finder.findRequiredView(source, R.id.last_amount_tv, "field 'lastAmountTv'");
        target.lastAmountTv = finder.castView(view, R.id.last_amount_tv, "field 'lastAmountTv'");
        view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
        target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
        view = finder.findRequiredView(source, R.id.supplier_color_tv, "field 'supplierColorTv'");
        target.supplierColorTv = finder.castView(view, R.id.supplier_color_tv, "field 'supplierColorTv'");
        view = finder.findRequiredView(source, R.id.supplier_name_tv, "field 'supplierNameTv'");
        target.supplierNameTv = finder.castView(view, R.id.supplier_name_tv, "field 'supplierNameTv'");
        // castView gives back the type the field declares, so this id has to be a LinearLayout in
        // the layout, while the ids above must be TextViews.
        view = finder.findRequiredView(source, R.id.supplier_info_ll, "field 'supplierInfoLl'");
        target.supplierInfoLl = finder.castView(view, R.id.supplier_info_ll, "field 'supplierInfoLl'");
    }

    /**
     * Each field nulled here must match one assigned in bind, so a field added there also needs
     * clearing here.
     */
    @Override
    public void unbind(T target) {
        target.barcodeTv = null;
        target.nameTv = null;
        target.attrTv = null;
        target.currentAmountTv = null;
        target.lastAmountTv = null;
        target.qtyTv = null;
        target.supplierColorTv = null;
        target.supplierNameTv = null;
        target.supplierInfoLl = null;
    }
}
