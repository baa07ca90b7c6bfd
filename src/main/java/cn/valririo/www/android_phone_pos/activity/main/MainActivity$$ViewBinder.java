/*
 * Connects the sale screen's layout to the fields of MainActivity and routes its click targets to
 * one handler. bind looks up each view by id in the given source with ButterKnife's Finder and
 * casts it to the field's type. For clickable views it also attaches a debouncing listener that
 * calls target.onClick(v). unbind sets every field that bind filled back to null, so the activity
 * no longer holds the views. bind must run after the content view is set, and it must run before
 * any code reads these fields. Each click listener calls the same onClick, so the activity tells
 * views apart by v.getId().
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local variable is reused for every lookup. It only carries each view from
        // findRequiredView to castView and to its click listener.
        View view;
        view = finder.findRequiredView(source, R.id.rl_main, "field 'rlMain'");
        // castView casts the found view to the field's declared type. If the layout uses a view
        // class that is not assignable to that type, bind fails at this point.
        target.rlMain = finder.castView(view, R.id.rl_main, "field 'rlMain'");
        // The description "field ... and method 'onClick'" marks views that are both stored in a
        // field and wired to the click handler. Views described as "field" only, like right_iv
        // below, get no listener here.
        view = finder.findRequiredView(source, R.id.search_iv, "field 'searchIv' and method 'onClick'");
        target.searchIv = finder.castView(view, R.id.search_iv, "field 'searchIv'");
        // DebouncingOnClickListener filters repeated taps that come in quick succession before
        // calling doClick, so a double tap on a button does not run onClick twice in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every listener in this method forwards to the same method with the tapped view,
                // so adding a new clickable id means handling its id inside MainActivity.onClick.
                target.onClick(v);
            }
        });
        // Stored without a listener. Any click behaviour for this view must be set elsewhere in
        // the activity.
        view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view = finder.findRequiredView(source, R.id.hang_get_iv, "field 'hangGetIv' and method 'onClick'");
        target.hangGetIv = finder.castView(view, R.id.hang_get_iv, "field 'hangGetIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // right_tv_clear and right_tv, bound further down, are separate views with separate
        // fields. Both forward to onClick and are told apart only by id.
        view = finder.findRequiredView(source, R.id.right_tv_clear, "field 'rightTvClear' and method 'onClick'");
        target.rightTvClear = finder.castView(view, R.id.right_tv_clear, "field 'rightTvClear'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.serving_iv, "field 'servingIv'");
        target.servingIv = finder.castView(view, R.id.serving_iv, "field 'servingIv'");
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        // hang_tv and hang_get_iv each get their own listener, and both end in the same onClick.
        view = finder.findRequiredView(source, R.id.hang_tv, "field 'hangTv' and method 'onClick'");
        target.hangTv = finder.castView(view, R.id.hang_tv, "field 'hangTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The no-code mark is clickable here. Its handler in onClick is where the no-code product
        // entry starts.
        view = finder.findRequiredView(source, R.id.no_code_iv, "field 'noCodeIv' and method 'onClick'");
        target.noCodeIv = finder.castView(view, R.id.no_code_iv, "field 'noCodeIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // car_iv, and main_car_iv further down, are stored without listeners. Taps on the cart
        // area are caught by the clickable car_rl container.
        view = finder.findRequiredView(source, R.id.car_iv, "field 'carIv'");
        target.carIv = finder.castView(view, R.id.car_iv, "field 'carIv'");
        view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
        target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
        view = finder.findRequiredView(source, R.id.opera_ll, "field 'operaLl'");
        target.operaLl = finder.castView(view, R.id.opera_ll, "field 'operaLl'");
        view = finder.findRequiredView(source, R.id.quick_bottom_rl, "field 'quickBottomRl'");
        target.quickBottomRl = finder.castView(view, R.id.quick_bottom_rl, "field 'quickBottomRl'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        // hys_setting is the only clickable view in the hys title bar group. hys_title_bar and
        // hys_title_bar_rv are kept as fields only.
        view = finder.findRequiredView(source, R.id.hys_setting, "field 'hysSetting' and method 'onClick'");
        target.hysSetting = finder.castView(view, R.id.hys_setting, "field 'hysSetting'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.hys_title_bar, "field 'hysTitleBar'");
        target.hysTitleBar = finder.castView(view, R.id.hys_title_bar, "field 'hysTitleBar'");
        view = finder.findRequiredView(source, R.id.hys_title_bar_rv, "field 'hysTitleBarRv'");
        target.hysTitleBarRv = finder.castView(view, R.id.hys_title_bar_rv, "field 'hysTitleBarRv'");
        view = finder.findRequiredView(source, R.id.title_bar_left_dv, "field 'titleBarLeftDv'");
        target.titleBarLeftDv = finder.castView(view, R.id.title_bar_left_dv, "field 'titleBarLeftDv'");
        view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv' and method 'onClick'");
        target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The bottom bar rl_bottom itself is clickable, so taps on its non-clickable children such
        // as the amount fields still reach onClick through it.
        view = finder.findRequiredView(source, R.id.rl_bottom, "field 'rlBottom' and method 'onClick'");
        target.rlBottom = finder.castView(view, R.id.rl_bottom, "field 'rlBottom'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // product_ls and product_gv are both required, so the layout must contain the list and the
        // grid even if only one is shown at a time.
        view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
        target.productLs = finder.castView(view, R.id.product_ls, "field 'productLs'");
        // The scanner mark is clickable. Any scan that follows is started from onClick.
        view = finder.findRequiredView(source, R.id.scanner_iv, "field 'scannerIv' and method 'onClick'");
        target.scannerIv = finder.castView(view, R.id.scanner_iv, "field 'scannerIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // serving_ll is clickable while serving_iv and serving_qty_tv inside that group are stored
        // without listeners.
        view = finder.findRequiredView(source, R.id.serving_ll, "field 'servingLl' and method 'onClick'");
        target.servingLl = finder.castView(view, R.id.serving_ll, "field 'servingLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // car_rl is the click target of the cart group.
        view = finder.findRequiredView(source, R.id.car_rl, "field 'carRl' and method 'onClick'");
        target.carRl = finder.castView(view, R.id.car_rl, "field 'carRl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.main_car_iv, "field 'mainCarIv'");
        target.mainCarIv = finder.castView(view, R.id.main_car_iv, "field 'mainCarIv'");
        view = finder.findRequiredView(source, R.id.car_info_rl, "field 'carInfoRl'");
        target.carInfoRl = finder.castView(view, R.id.car_info_rl, "field 'carInfoRl'");
        // shopping_card_ll is clickable and forwards to onClick like the other containers.
        view = finder.findRequiredView(source, R.id.shopping_card_ll, "field 'shoppingCardLl' and method 'onClick'");
        target.shoppingCardLl = finder.castView(view, R.id.shopping_card_ll, "field 'shoppingCardLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The field name differs from the id: the view all_qty_tv is stored in qtyTv, so code
        // searching for qtyTv by id must look for all_qty_tv.
        view = finder.findRequiredView(source, R.id.all_qty_tv, "field 'qtyTv'");
        target.qtyTv = finder.castView(view, R.id.all_qty_tv, "field 'qtyTv'");
        // ctg_ll and ctg_ls hold the category panel and its list. Neither gets a listener here, so
        // list item clicks are set elsewhere.
        view = finder.findRequiredView(source, R.id.ctg_ll, "field 'ctgLl'");
        target.ctgLl = finder.castView(view, R.id.ctg_ll, "field 'ctgLl'");
        view = finder.findRequiredView(source, R.id.ctg_ls, "field 'ctgLs'");
        target.ctgLs = finder.castView(view, R.id.ctg_ls, "field 'ctgLs'");
        view = finder.findRequiredView(source, R.id.product_gv, "field 'productGv'");
        target.productGv = finder.castView(view, R.id.product_gv, "field 'productGv'");
        view = finder.findRequiredView(source, R.id.product_ls_header_tv, "field 'productLsHeaderTv'");
        target.productLsHeaderTv = finder.castView(view, R.id.product_ls_header_tv, "field 'productLsHeaderTv'");
        view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
        target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
        view = finder.findRequiredView(source, R.id.amount_symbol_tv, "field 'amountSymbolTv'");
        target.amountSymbolTv = finder.castView(view, R.id.amount_symbol_tv, "field 'amountSymbolTv'");
        view = finder.findRequiredView(source, R.id.serving_qty_tv, "field 'servingQtyTv'");
        target.servingQtyTv = finder.castView(view, R.id.serving_qty_tv, "field 'servingQtyTv'");
        // Three checkout views are involved. The container ll_checkout_btn and checkout_tv are
        // wired to onClick, but checkout_btn is stored only, so its taps depend on reaching a
        // clickable parent.
        view = finder.findRequiredView(source, R.id.ll_checkout_btn, "field 'llCheckoutBtn' and method 'onClick'");
        target.llCheckoutBtn = finder.castView(view, R.id.ll_checkout_btn, "field 'llCheckoutBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.checkout_btn, "field 'checkoutBtn'");
        target.checkoutBtn = finder.castView(view, R.id.checkout_btn, "field 'checkoutBtn'");
        // The network status mark is clickable. It is the view whose handler may show the network
        // warning dialog.
        view = finder.findRequiredView(source, R.id.net_status_iv, "field 'netStatusIv' and method 'onClick'");
        target.netStatusIv = finder.castView(view, R.id.net_status_iv, "field 'netStatusIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.checkout_tv, "field 'checkoutTv' and method 'onClick'");
        target.checkoutTv = finder.castView(view, R.id.checkout_tv, "field 'checkoutTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The quick checkout group, quick_checkout_rl with its quantity, currency and amount
        // fields, is stored without listeners.
        view = finder.findRequiredView(source, R.id.quick_checkout_rl, "field 'quickCheckoutRl'");
        target.quickCheckoutRl = finder.castView(view, R.id.quick_checkout_rl, "field 'quickCheckoutRl'");
        view = finder.findRequiredView(source, R.id.quick_qty_tv, "field 'quickQtyTv'");
        target.quickQtyTv = finder.castView(view, R.id.quick_qty_tv, "field 'quickQtyTv'");
        view = finder.findRequiredView(source, R.id.quick_currency_tv, "field 'quickCurrencyTv'");
        target.quickCurrencyTv = finder.castView(view, R.id.quick_currency_tv, "field 'quickCurrencyTv'");
        view = finder.findRequiredView(source, R.id.quick_amount_tv, "field 'quickAmountTv'");
        target.quickAmountTv = finder.castView(view, R.id.quick_amount_tv, "field 'quickAmountTv'");
        view = finder.findRequiredView(source, R.id.qty_amount_tv, "field 'qtyAmountTv'");
        target.qtyAmountTv = finder.castView(view, R.id.qty_amount_tv, "field 'qtyAmountTv'");
        // Each notification banner (takeout, self order and the general one) has a clickable
        // container and a message field. The takeout and self-order close marks are bound at the
        // end of this method.
        view = finder.findRequiredView(source, R.id.takeout_ntf_ll, "field 'takeoutNtfLl' and method 'onClick'");
        target.takeoutNtfLl = finder.castView(view, R.id.takeout_ntf_ll, "field 'takeoutNtfLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.takeout_ntf_msg_tv, "field 'takeoutNtfMsgTv'");
        target.takeoutNtfMsgTv = finder.castView(view, R.id.takeout_ntf_msg_tv, "field 'takeoutNtfMsgTv'");
        view = finder.findRequiredView(source, R.id.self_order_ntf_ll, "field 'selfOrderNtfLl' and method 'onClick'");
        target.selfOrderNtfLl = finder.castView(view, R.id.self_order_ntf_ll, "field 'selfOrderNtfLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.self_order_ntf_msg_tv, "field 'selfOrderNtfMsgTv'");
        target.selfOrderNtfMsgTv = finder.castView(view, R.id.self_order_ntf_msg_tv, "field 'selfOrderNtfMsgTv'");
        view = finder.findRequiredView(source, R.id.ntf_ll, "field 'ntfLl' and method 'onClick'");
        target.ntfLl = finder.castView(view, R.id.ntf_ll, "field 'ntfLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.ntf_msg_tv, "field 'ntfMsgTv'");
        target.ntfMsgTv = finder.castView(view, R.id.ntf_msg_tv, "field 'ntfMsgTv'");
        // The general banner's close mark is stored in ntfCloseIv, unlike the other two close
        // marks, which get no field.
        view = finder.findRequiredView(source, R.id.ntf_close_iv, "field 'ntfCloseIv' and method 'onClick'");
        target.ntfCloseIv = finder.castView(view, R.id.ntf_close_iv, "field 'ntfCloseIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The discard totals and the bottom bar of discard mode are stored only. discard_list_btn
        // is the clickable one in that group.
        view = finder.findRequiredView(source, R.id.discard_amount_tv, "field 'discardAmountTv'");
        target.discardAmountTv = finder.castView(view, R.id.discard_amount_tv, "field 'discardAmountTv'");
        view = finder.findRequiredView(source, R.id.discard_quantity_tv, "field 'discardQuantityTv'");
        target.discardQuantityTv = finder.castView(view, R.id.discard_quantity_tv, "field 'discardQuantityTv'");
        view = finder.findRequiredView(source, R.id.discard_type_quantity_tv, "field 'discardTypeQuantityTv'");
        target.discardTypeQuantityTv = finder.castView(view, R.id.discard_type_quantity_tv, "field 'discardTypeQuantityTv'");
        view = finder.findRequiredView(source, R.id.discard_list_btn, "field 'discardListBtn' and method 'onClick'");
        target.discardListBtn = finder.castView(view, R.id.discard_list_btn, "field 'discardListBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.discard_bottom_ll, "field 'discardBottomLl'");
        target.discardBottomLl = finder.castView(view, R.id.discard_bottom_ll, "field 'discardBottomLl'");
        // Bound for the click only: no field keeps this view, so unbind does not clear it. Its
        // listener stays attached as long as the view lives.
        view = finder.findRequiredView(source, R.id.self_order_ntf_close_iv, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Like the self-order close mark, the takeout close mark is found only to attach the
        // forwarding listener.
        view = finder.findRequiredView(source, R.id.takeout_ntf_close_iv, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Clears the fields in the same order as bind. It does not remove the click listeners, which
     * stay on the views and still point at the target.
     */
    @Override
    public void unbind(T target) {
        target.rlMain = null;
        target.searchIv = null;
        target.rightIv = null;
        target.hangGetIv = null;
        target.rightTvClear = null;
        target.servingIv = null;
        target.leftIv = null;
        target.hangTv = null;
        target.noCodeIv = null;
        target.carIv = null;
        target.titleBar = null;
        target.operaLl = null;
        target.quickBottomRl = null;
        target.titleTv = null;
        target.hysSetting = null;
        target.hysTitleBar = null;
        target.hysTitleBarRv = null;
        target.titleBarLeftDv = null;
        target.rightTv = null;
        target.rlBottom = null;
        target.productLs = null;
        target.scannerIv = null;
        target.servingLl = null;
        target.carRl = null;
        target.mainCarIv = null;
        target.carInfoRl = null;
        target.shoppingCardLl = null;
        target.qtyTv = null;
        target.ctgLl = null;
        target.ctgLs = null;
        target.productGv = null;
        target.productLsHeaderTv = null;
        target.amountTv = null;
        target.amountSymbolTv = null;
        target.servingQtyTv = null;
        target.llCheckoutBtn = null;
        target.checkoutBtn = null;
        target.netStatusIv = null;
        target.checkoutTv = null;
        target.quickCheckoutRl = null;
        target.quickQtyTv = null;
        target.quickCurrencyTv = null;
        target.quickAmountTv = null;
        target.qtyAmountTv = null;
        target.takeoutNtfLl = null;
        target.takeoutNtfMsgTv = null;
        target.selfOrderNtfLl = null;
        target.selfOrderNtfMsgTv = null;
        target.ntfLl = null;
        target.ntfMsgTv = null;
        target.ntfCloseIv = null;
        target.discardAmountTv = null;
        target.discardQuantityTv = null;
        target.discardTypeQuantityTv = null;
        target.discardListBtn = null;
        target.discardBottomLl = null;
    }
}
