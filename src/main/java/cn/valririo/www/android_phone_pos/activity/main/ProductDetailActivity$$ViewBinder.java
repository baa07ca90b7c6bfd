/*
 * Connects the views of ProductDetailActivity's inflated layout to the activity's fields and sends
 * their taps to the activity, then clears those fields on unbind. bind looks up each id in source
 * with findRequiredView and casts the result to the field's type. For each clickable view it also
 * installs a DebouncingOnClickListener that passes the tapped view to target.onClick, where a
 * switch on the view id picks the action. ButterKnife.bind in the activity's onCreate runs bind
 * after setContentView, so every lookup finds the layout's views; unbind must only run once the
 * views are no longer used.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * The bound fields have no access modifier in ProductDetailActivity, so this binder has to stay in
 * the same package to write them; T also admits subclasses of the activity.
 */
public class ProductDetailActivity$$ViewBinder<T extends ProductDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, so each listener below is attached to the view
        // found just before it, not to the field.
        View view;
        // findRequiredView fails with an exception rather than returning null when the id is
        // absent, and the quoted text names the member in that error, so a layout missing any of
        // these ids stops binding at that view.
        view = finder.findRequiredView(source, com.airbnb.lottie.R.id.image, "field 'image'");
        target.image = finder.castView(view, com.airbnb.lottie.R.id.image, "field 'image'");
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.current_price_tv, "field 'currentPriceTv'");
        target.currentPriceTv = finder.castView(view, R.id.current_price_tv, "field 'currentPriceTv'");
        view = finder.findRequiredView(source, R.id.old_price_tv, "field 'oldPriceTv'");
        target.oldPriceTv = finder.castView(view, R.id.old_price_tv, "field 'oldPriceTv'");
        // The description names both the field and the click method, so a failure message for this
        // id covers both uses of the view.
        view = finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv' and method 'onClick'");
        target.discountTv = finder.castView(view, R.id.discount_tv, "field 'discountTv'");
        // ButterKnife's debouncing listener drops a second tap that arrives before the main thread
        // has re-enabled clicks after the first, so a fast double tap reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Every listener forwards to the same target.onClick; the tapped view is passed
                // through so that method can tell the sources apart by id.
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tag_rcv, "field 'tagRcv'");
        target.tagRcv = finder.castView(view, R.id.tag_rcv, "field 'tagRcv'");
        view = finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv' and method 'onClick'");
        target.guiderTv = finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv' and method 'onClick'");
        target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.choose_btn, "field 'chooseBtn' and method 'onClick'");
        target.chooseBtn = finder.castView(view, R.id.choose_btn, "field 'chooseBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // closeIv is bound as a field only and gets no listener here; closing is handled by the
        // close_ll listener at the end of bind.
        view = finder.findRequiredView(source, R.id.close_iv, "field 'closeIv'");
        target.closeIv = finder.castView(view, R.id.close_iv, "field 'closeIv'");
        view = finder.findRequiredView(source, R.id.subtract_iv, "field 'subtractIv' and method 'onClick'");
        target.subtractIv = finder.castView(view, R.id.subtract_iv, "field 'subtractIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // A tap on the quantity field itself goes to onClick, which switches the field to numeric
        // input and shows the soft keyboard.
        view = finder.findRequiredView(source, R.id.qty_et, "field 'qtyEt' and method 'onClick'");
        target.qtyEt = finder.castView(view, R.id.qty_et, "field 'qtyEt'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.add_iv, "field 'addIv' and method 'onClick'");
        target.addIv = finder.castView(view, R.id.add_iv, "field 'addIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The root layout gets a listener too, so a tap outside the inputs reaches onClick and can
        // hide the soft keyboard.
        view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl' and method 'onClick'");
        target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.img_rl, "field 'imgRl'");
        target.imgRl = finder.castView(view, R.id.img_rl, "field 'imgRl'");
        view = finder.findRequiredView(source, R.id.discount_flag_iv, "field 'discountFlagIv'");
        target.discountFlagIv = finder.castView(view, R.id.discount_flag_iv, "field 'discountFlagIv'");
        view = finder.findRequiredView(source, R.id.guider_flag_iv, "field 'guiderFlagIv'");
        target.guiderFlagIv = finder.castView(view, R.id.guider_flag_iv, "field 'guiderFlagIv'");
        view = finder.findRequiredView(source, R.id.remark_flag_iv, "field 'remarkFlagIv'");
        target.remarkFlagIv = finder.castView(view, R.id.remark_flag_iv, "field 'remarkFlagIv'");
        view = finder.findRequiredView(source, R.id.not_wholesale_ll, "field 'notWholesaleLl'");
        target.notWholesaleLl = finder.castView(view, R.id.not_wholesale_ll, "field 'notWholesaleLl'");
        view = finder.findRequiredView(source, R.id.wholesale_current_price_tv, "field 'wholesaleCurrentPriceTv'");
        target.wholesaleCurrentPriceTv = finder.castView(view, R.id.wholesale_current_price_tv, "field 'wholesaleCurrentPriceTv'");
        view = finder.findRequiredView(source, R.id.wholesale_old_price_tv, "field 'wholesaleOldPriceTv'");
        target.wholesaleOldPriceTv = finder.castView(view, R.id.wholesale_old_price_tv, "field 'wholesaleOldPriceTv'");
        view = finder.findRequiredView(source, R.id.wholesale_subtract_iv, "field 'wholesaleSubtractIv' and method 'onClick'");
        target.wholesaleSubtractIv = finder.castView(view, R.id.wholesale_subtract_iv, "field 'wholesaleSubtractIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.wholesale_qty_et, "field 'wholesaleQtyEt' and method 'onClick'");
        target.wholesaleQtyEt = finder.castView(view, R.id.wholesale_qty_et, "field 'wholesaleQtyEt'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.wholesale_add_iv, "field 'wholesaleAddIv' and method 'onClick'");
        target.wholesaleAddIv = finder.castView(view, R.id.wholesale_add_iv, "field 'wholesaleAddIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.wholesale_gift_tv, "field 'wholesaleGiftTv' and method 'onClick'");
        target.wholesaleGiftTv = finder.castView(view, R.id.wholesale_gift_tv, "field 'wholesaleGiftTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.wholesale_ll, "field 'wholesaleLl'");
        target.wholesaleLl = finder.castView(view, R.id.wholesale_ll, "field 'wholesaleLl'");
        // close_ll is bound for its click only and has no field, which is why unbind has nothing
        // to clear for it.
        view = finder.findRequiredView(source, R.id.close_ll, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * unbind nulls each field that bind set, in the same order; the listeners stay attached to the
     * views and are not removed here.
     */
    @Override
    public void unbind(T target) {
        target.image = null;
        target.nameTv = null;
        target.currentPriceTv = null;
        target.oldPriceTv = null;
        target.discountTv = null;
        target.tagRcv = null;
        target.guiderTv = null;
        target.remarkTv = null;
        target.chooseBtn = null;
        target.closeIv = null;
        target.subtractIv = null;
        target.qtyEt = null;
        target.addIv = null;
        target.rootLl = null;
        target.imgRl = null;
        target.discountFlagIv = null;
        target.guiderFlagIv = null;
        target.remarkFlagIv = null;
        target.notWholesaleLl = null;
        target.wholesaleCurrentPriceTv = null;
        target.wholesaleOldPriceTv = null;
        target.wholesaleSubtractIv = null;
        target.wholesaleQtyEt = null;
        target.wholesaleAddIv = null;
        target.wholesaleGiftTv = null;
        target.wholesaleLl = null;
    }
}
