/*
 * Binds the views of the product search screen to the activity's fields and wires its click
 * handling under Butter Knife's ViewBinder contract. bind looks up each required view by resource
 * id in the source and casts it into the matching field of the target. For four of them (clear
 * icon, shopping-card row, right icon and system-keyboard row) it also attaches a listener that
 * forwards the click to target.onClick. unbind nulls the same ten fields, and bind must run before
 * any of those fields is read.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class ProductSearchActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.ProductSearchActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // These are required lookups: if an id is absent from the inflated layout, Butter Knife
        // fails the bind and uses the quoted description to name the field.
        view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
        target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
        view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
        target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
        view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onClick'");
        target.clearIv = finder.castView(view, R.id.clear_iv, "field 'clearIv'");
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
        // dispatched, so a quick double tap reaches onClick once. onClick tells the sources apart
        // by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
        target.listView = finder.castView(view, R.id.list_view, "field 'listView'");
        view = finder.findRequiredView(source, R.id.main_car_iv, "field 'mainCarIv'");
        target.mainCarIv = finder.castView(view, R.id.main_car_iv, "field 'mainCarIv'");
        view = finder.findRequiredView(source, R.id.amount_symbol_tv, "field 'amountSymbolTv'");
        target.amountSymbolTv = finder.castView(view, R.id.amount_symbol_tv, "field 'amountSymbolTv'");
        view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
        target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
        view = finder.findRequiredView(source, R.id.shopping_card_ll, "field 'shoppingCardLl' and method 'onClick'");
        target.shoppingCardLl = finder.castView(view, R.id.shopping_card_ll, "field 'shoppingCardLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv' and method 'onClick'");
        target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.system_keyboard_ll, "field 'systemKeyboardLl' and method 'onClick'");
        target.systemKeyboardLl = finder.castView(view, R.id.system_keyboard_ll, "field 'systemKeyboardLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulling the references lets the views be released once the activity is unbound. The
        // click listeners set in bind stay on the views.
        target.titleBar = null;
        target.keywordEt = null;
        target.clearIv = null;
        target.listView = null;
        target.mainCarIv = null;
        target.amountSymbolTv = null;
        target.amountTv = null;
        target.shoppingCardLl = null;
        target.rightIv = null;
        target.systemKeyboardLl = null;
    }
}
