/*
 * Wires FlowListNewActivity's views. bind looks up each required view in the source by id and
 * casts it into the matching target field. It also attaches debounced click listeners to the
 * commit button, the scanner icon and the search row, and each of them forwards to target.onClick.
 * unbind nulls the six fields that bind assigned, so the activity stops holding its views; the
 * click listeners stay on the views themselves.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class FlowListNewActivity$$ViewBinder<T extends FlowListNewActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
        target.productLs = finder.castView(view, R.id.product_ls, "field 'productLs'");
        view = finder.findRequiredView(source, R.id.discard_type_quantity_tv, "field 'discardTypeQuantityTv'");
        target.discardTypeQuantityTv = finder.castView(view, R.id.discard_type_quantity_tv, "field 'discardTypeQuantityTv'");
        view = finder.findRequiredView(source, R.id.discard_quantity_tv, "field 'discardQuantityTv'");
        target.discardQuantityTv = finder.castView(view, R.id.discard_quantity_tv, "field 'discardQuantityTv'");
        view = finder.findRequiredView(source, R.id.discard_amount_tv, "field 'discardAmountTv'");
        target.discardAmountTv = finder.castView(view, R.id.discard_amount_tv, "field 'discardAmountTv'");
        view = finder.findRequiredView(source, R.id.discard_list_btn, "field 'discardListBtn' and method 'onClick'");
        target.discardListBtn = finder.castView(view, R.id.discard_list_btn, "field 'discardListBtn'");
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap reaches
        // onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.supplier_tv, "field 'supplierTv'");
        target.supplierTv = finder.castView(view, R.id.supplier_tv, "field 'supplierTv'");
        // scanner_iv and ll_search have no field; they are looked up only to attach the click
        // listener.
        view = finder.findRequiredView(source, R.id.scanner_iv, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.ll_search, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.productLs = null;
        target.discardTypeQuantityTv = null;
        target.discardQuantityTv = null;
        target.discardAmountTv = null;
        target.discardListBtn = null;
        target.supplierTv = null;
    }
}
