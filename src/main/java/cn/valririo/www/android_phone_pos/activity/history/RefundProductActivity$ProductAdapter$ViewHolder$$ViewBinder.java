/*
 * Binds the views of one refund list row to the fields of a ProductAdapter.ViewHolder. Each view
 * is found by resource id inside the row view passed as source, then cast to the field's type and
 * stored. No click handlers are attached here; the adapter wires the minus, plus and quantity
 * views itself when it binds a row. unbind sets the twelve fields back to null.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.view.NonScrollListView;

import com.android.volley.toolbox.NetworkImageView;

public class RefundProductActivity$ProductAdapter$ViewHolder$$ViewBinder<T extends RefundProductActivity.ProductAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // Every lookup is required, so the row layout must contain all twelve ids. A missing id
        // fails when bind runs instead of leaving a null field.
        view = (View) finder.findRequiredView(source, R.id.img, "field 'img'");
        target.img = (NetworkImageView) finder.castView(view, R.id.img, "field 'img'");
        view = (View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = (TextView) finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = (View) finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'");
        target.priceTv = (TextView) finder.castView(view, R.id.price_tv, "field 'priceTv'");
        view = (View) finder.findRequiredView(source, R.id.subtract_iv, "field 'subtractIv'");
        target.subtractIv = (ImageView) finder.castView(view, R.id.subtract_iv, "field 'subtractIv'");
        view = (View) finder.findRequiredView(source, R.id.qty_et, "field 'qtyEt'");
        target.qtyEt = (EditText) finder.castView(view, R.id.qty_et, "field 'qtyEt'");
        view = (View) finder.findRequiredView(source, R.id.add_iv, "field 'addIv'");
        target.addIv = (ImageView) finder.castView(view, R.id.add_iv, "field 'addIv'");
        view = (View) finder.findRequiredView(source, R.id.qty_ll, "field 'qtyLl'");
        target.qtyLl = (LinearLayout) finder.castView(view, R.id.qty_ll, "field 'qtyLl'");
        view = (View) finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'");
        target.discountTv = (TextView) finder.castView(view, R.id.discount_tv, "field 'discountTv'");
        view = (View) finder.findRequiredView(source, R.id.attrs_tv, "field 'attrsTv'");
        target.attrsTv = (TextView) finder.castView(view, R.id.attrs_tv, "field 'attrsTv'");
        view = (View) finder.findRequiredView(source, R.id.group_product_ls, "field 'groupProductLs'");
        target.groupProductLs = (NonScrollListView) finder.castView(view, R.id.group_product_ls, "field 'groupProductLs'");
        view = (View) finder.findRequiredView(source, R.id.ext_ll, "field 'extLl'");
        target.extLl = (LinearLayout) finder.castView(view, R.id.ext_ll, "field 'extLl'");
        // qty_tv is looked up inside the row view given as source. It therefore binds the row's
        // own quantity label, not the activity's view with the same id.
        view = (View) finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
        target.qtyTv = (TextView) finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
    }

    @Override
    public void unbind(T target) {
        // Clears the same fields that bind sets, in the same order.
        target.img = null;
        target.nameTv = null;
        target.priceTv = null;
        target.subtractIv = null;
        target.qtyEt = null;
        target.addIv = null;
        target.qtyLl = null;
        target.discountTv = null;
        target.attrsTv = null;
        target.groupProductLs = null;
        target.extLl = null;
        target.qtyTv = null;
    }
}
