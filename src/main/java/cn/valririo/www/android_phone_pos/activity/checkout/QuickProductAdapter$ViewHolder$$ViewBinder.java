/*
 * ButterKnife binder for the quick-checkout row holder: it looks up each of the row's thirteen
 * child views by resource id, casts it to the holder field's type and stores it on the holder.
 * Then unbind clears the same thirteen fields. The holder's constructor runs bind once per
 * inflated row, so this runs once per row view, not on every redraw.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.view.NonScrollListView;

public class QuickProductAdapter$ViewHolder$$ViewBinder<T extends QuickProductAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = (View) finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'");
        target.priceTv = finder.castView(view, R.id.price_tv, "field 'priceTv'");
        view = (View) finder.findRequiredView(source, R.id.subtract_iv, "field 'subtractIv'");
        target.subtractIv = finder.castView(view, R.id.subtract_iv, "field 'subtractIv'");
        view = (View) finder.findRequiredView(source, R.id.qty_ll, "field 'qtyLl'");
        target.qtyLl = finder.castView(view, R.id.qty_ll, "field 'qtyLl'");
        view = (View) finder.findRequiredView(source, R.id.qty_et, "field 'qtyEt'");
        target.qtyEt = finder.castView(view, R.id.qty_et, "field 'qtyEt'");
        view = (View) finder.findRequiredView(source, R.id.add_iv, "field 'addIv'");
        target.addIv = finder.castView(view, R.id.add_iv, "field 'addIv'");
        view = (View) finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'");
        target.discountTv = finder.castView(view, R.id.discount_tv, "field 'discountTv'");
        view = (View) finder.findRequiredView(source, R.id.attrs_tv, "field 'attrsTv'");
        target.attrsTv = finder.castView(view, R.id.attrs_tv, "field 'attrsTv'");
        view = (View) finder.findRequiredView(source, R.id.group_product_ls, "field 'groupProductLs'");
        target.groupProductLs = finder.castView(view, R.id.group_product_ls, "field 'groupProductLs'");
        view = (View) finder.findRequiredView(source, R.id.ext_ll, "field 'extLl'");
        target.extLl = finder.castView(view, R.id.ext_ll, "field 'extLl'");
        view = (View) finder.findRequiredView(source, R.id.group_qty_ll, "field 'groupQtyLl'");
        target.groupQtyLl = finder.castView(view, R.id.group_qty_ll, "field 'groupQtyLl'");
        view = (View) finder.findRequiredView(source, R.id.group_qty_et, "field 'groupQtyEt'");
        target.groupQtyEt = finder.castView(view, R.id.group_qty_et, "field 'groupQtyEt'");
        view = (View) finder.findRequiredView(source, R.id.del_iv, "field 'delIv'");
        target.delIv = finder.castView(view, R.id.del_iv, "field 'delIv'");
    }
    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.priceTv = null;
        target.subtractIv = null;
        target.qtyLl = null;
        target.qtyEt = null;
        target.addIv = null;
        target.discountTv = null;
        target.attrsTv = null;
        target.groupProductLs = null;
        target.extLl = null;
        target.groupQtyLl = null;
        target.groupQtyEt = null;
        target.delIv = null;
    }
}
