/*
 * Copies the views of HysMainActivity's layout into the activity's fields and connects five of
 * them (left_iv, right_tv, ll_checkout_btn, ll_discount_btn, customer_ll) to the activity's
 * onClick(View), which receives the tapped view. bind() must run once the activity's layout is in
 * place, because every lookup is required and fails when its id is missing. unbind() sets every
 * field that bind() filled back to null, in the same order, so after it the activity must not use
 * them.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * The activity's fields are assigned from this class directly, so they must not be private there.
 */
public class HysMainActivity$$ViewBinder<T extends HysMainActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; only the click bindings need it after the field is
        // set.
        View view;
        // The root container comes first; each following pair binds one id to the field named in
        // its description.
        view = (View) finder.findRequiredView(source, R.id.rl_main, "field 'rlMain'");
        target.rlMain = finder.castView(view, R.id.rl_main, "field 'rlMain'");
        // title_bar and title_tv are field bindings only.
        view = (View) finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
        target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
        view = (View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        // The description names both the field and the method because this view also gets a click
        // listener.
        view = (View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv' and method 'onClick'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        // DebouncingOnClickListener lets one tap through and ignores further taps until it
        // re-enables itself on the main thread, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All five listeners call the same method, with the tapped view as the argument.
                target.onClick(v);
            }
        });
        // right_tv gets the same debounced forwarding as left_iv.
        view = (View) finder.findRequiredView(source, R.id.right_tv, "field 'rightTv' and method 'onClick'");
        target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.opera_ll, "field 'operaLl'");
        target.operaLl = finder.castView(view, R.id.opera_ll, "field 'operaLl'");
        view = (View) finder.findRequiredView(source, R.id.ctg_ll, "field 'ctgLl'");
        target.ctgLl = finder.castView(view, R.id.ctg_ll, "field 'ctgLl'");
        // ctg_ls and the hys_-prefixed views below are plain field bindings with no listener.
        view = (View) finder.findRequiredView(source, R.id.ctg_ls, "field 'ctgLs'");
        target.ctgLs = finder.castView(view, R.id.ctg_ls, "field 'ctgLs'");
        view = (View) finder.findRequiredView(source, R.id.my_order_ll, "field 'myOrderLl'");
        target.myOrderLl = finder.castView(view, R.id.my_order_ll, "field 'myOrderLl'");
        view = (View) finder.findRequiredView(source, R.id.hys_ctg_ll, "field 'hysCtgLl'");
        target.hysCtgLl = finder.castView(view, R.id.hys_ctg_ll, "field 'hysCtgLl'");
        view = (View) finder.findRequiredView(source, R.id.hys_ctg_ls, "field 'hysCtgLs'");
        target.hysCtgLs = finder.castView(view, R.id.hys_ctg_ls, "field 'hysCtgLs'");
        view = (View) finder.findRequiredView(source, R.id.hys_opera_ll, "field 'hysOperaLl'");
        target.hysOperaLl = finder.castView(view, R.id.hys_opera_ll, "field 'hysOperaLl'");
        view = (View) finder.findRequiredView(source, R.id.product_gv, "field 'productGv'");
        target.productGv = finder.castView(view, R.id.product_gv, "field 'productGv'");
        view = (View) finder.findRequiredView(source, R.id.hys_product_ls, "field 'hysProductLs'");
        target.hysProductLs = finder.castView(view, R.id.hys_product_ls, "field 'hysProductLs'");
        view = (View) finder.findRequiredView(source, R.id.product_ls_header_tv, "field 'productLsHeaderTv'");
        target.productLsHeaderTv = finder.castView(view, R.id.product_ls_header_tv, "field 'productLsHeaderTv'");
        view = (View) finder.findRequiredView(source, R.id.hys_product_ls_header_tv, "field 'hysProductLsHeaderTv'");
        target.hysProductLsHeaderTv = finder.castView(view, R.id.hys_product_ls_header_tv, "field 'hysProductLsHeaderTv'");
        view = (View) finder.findRequiredView(source, R.id.my_orderitem_ll, "field 'myOrderItemLl'");
        target.myOrderItemLl = finder.castView(view, R.id.my_orderitem_ll, "field 'myOrderItemLl'");
        view = (View) finder.findRequiredView(source, R.id.qty_amount_tv, "field 'qtyAmountTv'");
        target.qtyAmountTv = finder.castView(view, R.id.qty_amount_tv, "field 'qtyAmountTv'");
        // ll_checkout_btn, ll_discount_btn and customer_ll below are the other three click
        // targets, each wrapped the same way.
        view = (View) finder.findRequiredView(source, R.id.ll_checkout_btn, "field 'llCheckoutBtn' and method 'onClick'");
        target.llCheckoutBtn = finder.castView(view, R.id.ll_checkout_btn, "field 'llCheckoutBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ll_original_price, "field 'llOriginalPrice'");
        target.llOriginalPrice = finder.castView(view, R.id.ll_original_price, "field 'llOriginalPrice'");
        view = (View) finder.findRequiredView(source, R.id.original_price_tv, "field 'originalPriceTv'");
        target.originalPriceTv = finder.castView(view, R.id.original_price_tv, "field 'originalPriceTv'");
        view = (View) finder.findRequiredView(source, R.id.ll_discount, "field 'llDiscount'");
        target.llDiscount = finder.castView(view, R.id.ll_discount, "field 'llDiscount'");
        view = (View) finder.findRequiredView(source, R.id.ll_discount_btn, "field 'llDiscountBtn' and method 'onClick'");
        target.llDiscountBtn = finder.castView(view, R.id.ll_discount_btn, "field 'llDiscountBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.customer_ll, "field 'customerLl' and method 'onClick'");
        target.customerLl = finder.castView(view, R.id.customer_ll, "field 'customerLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // From here to the end of bind(), views are bound as fields only, without listeners.
        view = (View) finder.findRequiredView(source, R.id.customer_detail_ll, "field 'customerDetailLl'");
        target.customerDetailLl = finder.castView(view, R.id.customer_detail_ll, "field 'customerDetailLl'");
        view = (View) finder.findRequiredView(source, R.id.customer_login_tv, "field 'customerLoginTv'");
        target.customerLoginTv = finder.castView(view, R.id.customer_login_tv, "field 'customerLoginTv'");
        view = (View) finder.findRequiredView(source, R.id.customer_avatar, "field 'customerAvatar'");
        target.customerAvatar = finder.castView(view, R.id.customer_avatar, "field 'customerAvatar'");
        view = (View) finder.findRequiredView(source, R.id.customer_name_tv, "field 'customerNameTv'");
        target.customerNameTv = finder.castView(view, R.id.customer_name_tv, "field 'customerNameTv'");
        view = (View) finder.findRequiredView(source, R.id.customer_balance_tv, "field 'customerBalanceTv'");
        target.customerBalanceTv = finder.castView(view, R.id.customer_balance_tv, "field 'customerBalanceTv'");
        view = (View) finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
        target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
        view = (View) finder.findRequiredView(source, R.id.car_iv, "field 'carIv'");
        target.carIv = finder.castView(view, R.id.car_iv, "field 'carIv'");
        // Last binding; an id added to the layout for the activity needs its own pair here and a
        // matching null in unbind().
        view = (View) finder.findRequiredView(source, R.id.order_list_rv, "field 'orderListRv'");
        target.orderListRv = finder.castView(view, R.id.order_list_rv, "field 'orderListRv'");
    }

    @Override
    public void unbind(T target) {
        target.rlMain = null;
        target.titleBar = null;
        target.titleTv = null;
        target.leftIv = null;
        target.rightTv = null;
        target.operaLl = null;
        target.ctgLl = null;
        target.ctgLs = null;
        target.myOrderLl = null;
        target.hysCtgLl = null;
        target.hysCtgLs = null;
        target.hysOperaLl = null;
        target.productGv = null;
        target.hysProductLs = null;
        target.productLsHeaderTv = null;
        target.hysProductLsHeaderTv = null;
        target.myOrderItemLl = null;
        target.qtyAmountTv = null;
        target.llCheckoutBtn = null;
        target.llOriginalPrice = null;
        target.originalPriceTv = null;
        target.llDiscount = null;
        target.llDiscountBtn = null;
        target.customerLl = null;
        target.customerDetailLl = null;
        target.customerLoginTv = null;
        target.customerAvatar = null;
        target.customerNameTv = null;
        target.customerBalanceTv = null;
        target.keywordEt = null;
        // The last field cleared matches the last one bound, so the two lists can be compared line
        // by line when a view is added.
        target.carIv = null;
        target.orderListRv = null;
    }
}
