/*
 * Wires the discount screen's layout to the activity: each of twelve fields is looked up by id and
 * cast to its declared type, and three of them forward clicks to the activity's onClick. unbind
 * clears the same fields so the activity no longer holds its views. bind has to run after the
 * layout is set, since every lookup is required.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class PopProductDiscountActivity$$ViewBinder<T extends PopProductDiscountActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView throws if an id is absent from source, and the quoted description names the
     * field and method in that error; castView likewise reports a type mismatch with its own
     * description.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The view variable is reused for each clickable binding, so the listener is attached to
        // the same view that was just assigned to the field.
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
        // thread, so a quick double tap on cancel runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views with no click handler are found and cast in one expression, as in the lines that
        // follow.
        target.priceAfterDiscountTv = finder.castView(finder.findRequiredView(source, R.id.price_after_discount_tv, "field 'priceAfterDiscountTv'"), R.id.price_after_discount_tv, "field 'priceAfterDiscountTv'");
        view = finder.findRequiredView(source, R.id.price_after_discount_ll, "field 'priceAfterDiscountLl' and method 'onClick'");
        target.priceAfterDiscountLl = finder.castView(view, R.id.price_after_discount_ll, "field 'priceAfterDiscountLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.discountPercentTv = finder.castView(finder.findRequiredView(source, R.id.discount_percent_tv, "field 'discountPercentTv'"), R.id.discount_percent_tv, "field 'discountPercentTv'");
        view = finder.findRequiredView(source, R.id.discount_percent_ll, "field 'discountPercentLl' and method 'onClick'");
        target.discountPercentLl = finder.castView(view, R.id.discount_percent_ll, "field 'discountPercentLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.keyboardFl = finder.castView(finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'"), R.id.keyboard_fl, "field 'keyboardFl'");
        target.rootRl = finder.castView(finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'"), R.id.root_rl, "field 'rootRl'");
        target.priceSymbolTv = finder.castView(finder.findRequiredView(source, R.id.price_symbol_tv, "field 'priceSymbolTv'"), R.id.price_symbol_tv, "field 'priceSymbolTv'");
        target.discountSymbolTv = finder.castView(finder.findRequiredView(source, R.id.discount_symbol_tv, "field 'discountSymbolTv'"), R.id.discount_symbol_tv, "field 'discountSymbolTv'");
        target.originalPriceTv = finder.castView(finder.findRequiredView(source, R.id.original_price_tv, "field 'originalPriceTv'"), R.id.original_price_tv, "field 'originalPriceTv'");
        target.priceLl = finder.castView(finder.findRequiredView(source, R.id.price_ll, "field 'priceLl'"), R.id.price_ll, "field 'priceLl'");
        target.discountLl = finder.castView(finder.findRequiredView(source, R.id.discount_ll, "field 'discountLl'"), R.id.discount_ll, "field 'discountLl'");
    }

    /**
     * Sets every field assigned in bind back to null; a field added to bind needs a matching line
     * here.
     */
    @Override public void unbind(T target) {
        target.cancelBtn = null;
        target.priceAfterDiscountTv = null;
        target.priceAfterDiscountLl = null;
        target.discountPercentTv = null;
        target.discountPercentLl = null;
        target.keyboardFl = null;
        target.rootRl = null;
        target.priceSymbolTv = null;
        target.discountSymbolTv = null;
        target.originalPriceTv = null;
        target.priceLl = null;
        target.discountLl = null;
    }
}
