/*
 * Links CheckoutActivity's view fields to the views in its checkout layout, and sends taps on some
 * of those views to the activity's single onClick(View). bind looks up each id in turn: the finder
 * finds it in source and fails with the quoted description if it is absent, castView converts it
 * to the field's declared type, and the result is stored on target. Entries whose description also
 * names method 'onClick' get a debounced click listener too. unbind clears the same fields in the
 * same order, so both methods must be changed together when a field is added or removed.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * The bound on T lets one binder serve CheckoutActivity and any subclass; every field written here
 * is declared on CheckoutActivity and must be reachable from this package, so none of them can be
 * private.
 */
public class CheckoutActivity$$ViewBinder<T extends CheckoutActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Runs once the activity's layout is in place. If an id is missing or a view has the wrong
     * type, it throws an exception naming the field, and the fields after that one stay unset.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One scratch reference is reused for every lookup. That is why each click listener is
        // attached right after its own lookup, before the next lookup overwrites view.
        View view;
        // The description string is only used in the failure message; it should keep naming the
        // field so errors point at the right view.
        view = (View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        // castView checks that title_tv really has the type declared for titleTv, so a layout
        // change to another view class fails here at bind time rather than at first use.
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = (View) finder.findRequiredView(source, R.id.original_amount_tv, "field 'originalAmountTv'");
        target.originalAmountTv = finder.castView(view, R.id.original_amount_tv, "field 'originalAmountTv'");
        view = (View) finder.findRequiredView(source, R.id.pay_method_rv, "field 'payMethodRv'");
        target.payMethodRv = finder.castView(view, R.id.pay_method_rv, "field 'payMethodRv'");
        view = (View) finder.findRequiredView(source, R.id.combine_pay_ll, "field 'combinePayLl'");
        target.combinePayLl = finder.castView(view, R.id.combine_pay_ll, "field 'combinePayLl'");
        view = (View) finder.findRequiredView(source, R.id.coupon_tv, "field 'couponTv'");
        target.couponTv = finder.castView(view, R.id.coupon_tv, "field 'couponTv'");
        // This description also names method 'onClick', marking a view whose taps are forwarded.
        // The field and the listener come from the same lookup.
        view = (View) finder.findRequiredView(source, R.id.discount_switch_btn, "field 'discountSwitchBtn' and method 'onClick'");
        target.discountSwitchBtn = finder.castView(view, R.id.discount_switch_btn, "field 'discountSwitchBtn'");
        // The anonymous listener captures the final target, so the view holds a reference to the
        // activity; unbind clears fields but leaves these listeners in place.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every clickable view forwards to the same target.onClick(v), so the activity
                // must tell the views apart by v. A new clickable view needs a matching branch
                // there.
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
        target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
        view = (View) finder.findRequiredView(source, R.id.amount_symbol_tv, "field 'amountSymbolTv'");
        target.amountSymbolTv = finder.castView(view, R.id.amount_symbol_tv, "field 'amountSymbolTv'");
        view = (View) finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'");
        target.discountTv = finder.castView(view, R.id.discount_tv, "field 'discountTv'");
        // cancel_ib follows the same pattern: field first, then the debounced forward to onClick.
        view = (View) finder.findRequiredView(source, R.id.cancel_ib, "field 'cancelIb' and method 'onClick'");
        target.cancelIb = finder.castView(view, R.id.cancel_ib, "field 'cancelIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The real-take values are spread over three text views, each with its own field, so the
        // activity can update them separately.
        view = (View) finder.findRequiredView(source, R.id.real_take_tv, "field 'realTakeTv'");
        target.realTakeTv = finder.castView(view, R.id.real_take_tv, "field 'realTakeTv'");
        view = (View) finder.findRequiredView(source, R.id.real_take_symbol_tv, "field 'realTakeSymbolTv'");
        target.realTakeSymbolTv = finder.castView(view, R.id.real_take_symbol_tv, "field 'realTakeSymbolTv'");
        view = (View) finder.findRequiredView(source, R.id.real_take_str_tv, "field 'realTakeStrTv'");
        target.realTakeStrTv = finder.castView(view, R.id.real_take_str_tv, "field 'realTakeStrTv'");
        view = (View) finder.findRequiredView(source, R.id.second_pay_tv, "field 'secondPayTv'");
        target.secondPayTv = finder.castView(view, R.id.second_pay_tv, "field 'secondPayTv'");
        view = (View) finder.findRequiredView(source, R.id.second_pay_symbol_tv, "field 'secondPaySymbolTv'");
        target.secondPaySymbolTv = finder.castView(view, R.id.second_pay_symbol_tv, "field 'secondPaySymbolTv'");
        view = (View) finder.findRequiredView(source, R.id.second_str_tv, "field 'secondStrTv'");
        target.secondStrTv = finder.castView(view, R.id.second_str_tv, "field 'secondStrTv'");
        view = (View) finder.findRequiredView(source, R.id.change_tv, "field 'changeTv'");
        target.changeTv = finder.castView(view, R.id.change_tv, "field 'changeTv'");
        view = (View) finder.findRequiredView(source, R.id.change_symbol_tv, "field 'changeSymbolTv'");
        target.changeSymbolTv = finder.castView(view, R.id.change_symbol_tv, "field 'changeSymbolTv'");
        view = (View) finder.findRequiredView(source, R.id.change_ll, "field 'changeLl'");
        target.changeLl = finder.castView(view, R.id.change_ll, "field 'changeLl'");
        view = (View) finder.findRequiredView(source, R.id.ex_money_tv, "field 'exMoneyTv'");
        target.exMoneyTv = finder.castView(view, R.id.ex_money_tv, "field 'exMoneyTv'");
        view = (View) finder.findRequiredView(source, R.id.ex_money_symbol_tv, "field 'exMoneySymbolTv'");
        target.exMoneySymbolTv = finder.castView(view, R.id.ex_money_symbol_tv, "field 'exMoneySymbolTv'");
        view = (View) finder.findRequiredView(source, R.id.ex_point_tv, "field 'exPointTv'");
        target.exPointTv = finder.castView(view, R.id.ex_point_tv, "field 'exPointTv'");
        // Among the points views, only point_ex_tv and point_ll forward taps; ex_point_tv,
        // ex_money_tv and point_dv are display-only fields.
        view = (View) finder.findRequiredView(source, R.id.point_ex_tv, "field 'pointExTv' and method 'onClick'");
        target.pointExTv = finder.castView(view, R.id.point_ex_tv, "field 'pointExTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // remark_tv, guider_tv and outer_customer_tv are text fields that also forward taps,
        // unlike most text fields above them.
        view = (View) finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv' and method 'onClick'");
        target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv' and method 'onClick'");
        target.guiderTv = finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.outer_customer_tv, "field 'outerCustomerTv' and method 'onClick'");
        target.outerCustomerTv = finder.castView(view, R.id.outer_customer_tv, "field 'outerCustomerTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // reverse_tv gets a field only, so taps on it never reach onClick through this binder.
        view = (View) finder.findRequiredView(source, R.id.reverse_tv, "field 'reverseTv'");
        target.reverseTv = finder.castView(view, R.id.reverse_tv, "field 'reverseTv'");
        // amount_ll, real_take_ll and second_pay_ll forward taps for the whole view, while their
        // text views are bound separately as plain fields.
        view = (View) finder.findRequiredView(source, R.id.amount_ll, "field 'amountLl' and method 'onClick'");
        target.amountLl = finder.castView(view, R.id.amount_ll, "field 'amountLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.real_take_ll, "field 'realTakeLl' and method 'onClick'");
        target.realTakeLl = finder.castView(view, R.id.real_take_ll, "field 'realTakeLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.second_pay_ll, "field 'secondPayLl' and method 'onClick'");
        target.secondPayLl = finder.castView(view, R.id.second_pay_ll, "field 'secondPayLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // print_cb gets no listener here; print_ll, bound further down, is the print view that
        // forwards taps.
        view = (View) finder.findRequiredView(source, R.id.print_cb, "field 'printCb'");
        target.printCb = finder.castView(view, R.id.print_cb, "field 'printCb'");
        // The field named checkIv receives the view with id check_cb. The cast uses the field's
        // declared type, so that type and the layout's view class must agree.
        view = (View) finder.findRequiredView(source, R.id.check_cb, "field 'checkIv'");
        target.checkIv = finder.castView(view, R.id.check_cb, "field 'checkIv'");
        view = (View) finder.findRequiredView(source, R.id.number_tv, "field 'numberTv' and method 'onClick'");
        target.numberTv = finder.castView(view, R.id.number_tv, "field 'numberTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The _dv ids are plain fields with no listeners, like the cursor views bound later.
        view = (View) finder.findRequiredView(source, R.id.change_dv, "field 'changeDv'");
        target.changeDv = finder.castView(view, R.id.change_dv, "field 'changeDv'");
        view = (View) finder.findRequiredView(source, R.id.pay_type_dv, "field 'payTypeDv'");
        target.payTypeDv = finder.castView(view, R.id.pay_type_dv, "field 'payTypeDv'");
        view = (View) finder.findRequiredView(source, R.id.point_ll, "field 'pointLl' and method 'onClick'");
        target.pointLl = finder.castView(view, R.id.point_ll, "field 'pointLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.point_dv, "field 'pointDv'");
        target.pointDv = finder.castView(view, R.id.point_dv, "field 'pointDv'");
        // amount_cursor is the first of five cursor views; the rest come after the coupon and
        // discount views, and none of them forwards taps.
        view = (View) finder.findRequiredView(source, R.id.amount_cursor, "field 'amountCursor'");
        target.amountCursor = finder.castView(view, R.id.amount_cursor, "field 'amountCursor'");
        view = (View) finder.findRequiredView(source, R.id.print_tv, "field 'printTv'");
        target.printTv = finder.castView(view, R.id.print_tv, "field 'printTv'");
        view = (View) finder.findRequiredView(source, R.id.discount_dv, "field 'discountDv'");
        target.discountDv = finder.castView(view, R.id.discount_dv, "field 'discountDv'");
        // Both coupon and discount containers are plain fields; the clickable coupon and discount
        // views are coupon_btn, discount_ll, coupon_ll and discount_switch_btn.
        view = (View) finder.findRequiredView(source, R.id.coupon_discount_btn_ll, "field 'couponDiscountBtnLl'");
        target.couponDiscountBtnLl = finder.castView(view, R.id.coupon_discount_btn_ll, "field 'couponDiscountBtnLl'");
        view = (View) finder.findRequiredView(source, R.id.coupon_discount_ll, "field 'couponDiscountLl'");
        target.couponDiscountLl = finder.castView(view, R.id.coupon_discount_ll, "field 'couponDiscountLl'");
        view = (View) finder.findRequiredView(source, R.id.coupon_btn, "field 'couponBtn' and method 'onClick'");
        target.couponBtn = finder.castView(view, R.id.coupon_btn, "field 'couponBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.discount_ll, "field 'discountLl' and method 'onClick'");
        target.discountLl = finder.castView(view, R.id.discount_ll, "field 'discountLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.coupon_ll, "field 'couponLl' and method 'onClick'");
        target.couponLl = finder.castView(view, R.id.coupon_ll, "field 'couponLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.print_ll, "field 'printLl' and method 'onClick'");
        target.printLl = finder.castView(view, R.id.print_ll, "field 'printLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // delivery_type_tv is a text field whose taps reach onClick, like number_tv above.
        view = (View) finder.findRequiredView(source, R.id.delivery_type_tv, "field 'deliveryTypeTv' and method 'onClick'");
        target.deliveryTypeTv = finder.castView(view, R.id.delivery_type_tv, "field 'deliveryTypeTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The two _empty_ll views forward taps too, so onClick receives them alongside
        // discount_switch_btn and coupon_ll.
        view = (View) finder.findRequiredView(source, R.id.discount_switch_empty_ll, "field 'discountSwitchEmptyLl' and method 'onClick'");
        target.discountSwitchEmptyLl = finder.castView(view, R.id.discount_switch_empty_ll, "field 'discountSwitchEmptyLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.coupon_empty_ll, "field 'couponEmptyLl' and method 'onClick'");
        target.couponEmptyLl = finder.castView(view, R.id.coupon_empty_ll, "field 'couponEmptyLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The last bindings are display-only: the remaining cursors, left_iv, keyboard_fl and
        // right_sb get fields but no click forwarding.
        view = (View) finder.findRequiredView(source, R.id.real_take_cursor, "field 'realTakeCursor'");
        target.realTakeCursor = finder.castView(view, R.id.real_take_cursor, "field 'realTakeCursor'");
        view = (View) finder.findRequiredView(source, R.id.second_pay_cursor, "field 'secondPayCursor'");
        target.secondPayCursor = finder.castView(view, R.id.second_pay_cursor, "field 'secondPayCursor'");
        view = (View) finder.findRequiredView(source, R.id.discount_cursor, "field 'discountCursor'");
        target.discountCursor = finder.castView(view, R.id.discount_cursor, "field 'discountCursor'");
        view = (View) finder.findRequiredView(source, R.id.ex_money_cursor, "field 'exMoneyCursor'");
        target.exMoneyCursor = finder.castView(view, R.id.ex_money_cursor, "field 'exMoneyCursor'");
        view = (View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = (View) finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
        target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
        // The field keeps the name right_sb as declared on the activity, and the description
        // copies it so a failure names it exactly.
        view = (View) finder.findRequiredView(source, R.id.right_sb, "field 'right_sb'");
        target.right_sb = finder.castView(view, R.id.right_sb, "field 'right_sb'");
    }

    /**
     * Clears every field that bind set, so the views can be garbage-collected while the activity
     * object lives on. After this, reading a field gives null, so the activity must not use them
     * once unbound.
     */
    @Override
    public void unbind(T target) {
        // Fields are cleared in the order they are bound, which makes it easy to check that none
        // is skipped.
        target.titleTv = null;
        target.originalAmountTv = null;
        target.payMethodRv = null;
        target.combinePayLl = null;
        target.couponTv = null;
        target.discountSwitchBtn = null;
        target.amountTv = null;
        target.amountSymbolTv = null;
        target.discountTv = null;
        target.cancelIb = null;
        target.realTakeTv = null;
        target.realTakeSymbolTv = null;
        target.realTakeStrTv = null;
        target.secondPayTv = null;
        target.secondPaySymbolTv = null;
        target.secondStrTv = null;
        target.changeTv = null;
        target.changeSymbolTv = null;
        target.changeLl = null;
        target.exMoneyTv = null;
        target.exMoneySymbolTv = null;
        target.exPointTv = null;
        target.pointExTv = null;
        target.remarkTv = null;
        target.guiderTv = null;
        target.outerCustomerTv = null;
        target.reverseTv = null;
        target.amountLl = null;
        target.realTakeLl = null;
        target.secondPayLl = null;
        target.printCb = null;
        // checkIv is cleared like the rest, even though its view id is check_cb.
        target.checkIv = null;
        target.numberTv = null;
        target.changeDv = null;
        target.payTypeDv = null;
        target.pointLl = null;
        target.pointDv = null;
        target.amountCursor = null;
        target.printTv = null;
        target.discountDv = null;
        target.couponDiscountBtnLl = null;
        target.couponDiscountLl = null;
        target.couponBtn = null;
        target.discountLl = null;
        target.couponLl = null;
        target.printLl = null;
        target.deliveryTypeTv = null;
        target.discountSwitchEmptyLl = null;
        target.couponEmptyLl = null;
        target.realTakeCursor = null;
        target.secondPayCursor = null;
        target.discountCursor = null;
        target.exMoneyCursor = null;
        target.leftIv = null;
        target.keyboardFl = null;
        // right_sb is last here as in bind; a new field needs a line in both places, or it keeps
        // its view after unbind.
        target.right_sb = null;
    }
}
