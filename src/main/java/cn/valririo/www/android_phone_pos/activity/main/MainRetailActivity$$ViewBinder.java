/*
 * Copies nineteen views from the inflated layout into the activity's package-visible fields and
 * routes taps on six of them to the activity's single click handler. bind looks up each id through
 * the Finder and casts it to the field's type. For clickable views it stores the view first and
 * then attaches a listener, so the field is set even if attaching fails. unbind sets the same
 * nineteen fields back to null. Nothing in the fields can be used before bind or after unbind.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * castView is generic over the target view type, so each assignment is an unchecked cast that this
 * annotation silences.
 */
@SuppressWarnings("unchecked")
public class MainRetailActivity$$ViewBinder<T extends MainRetailActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * source is the object the Finder searches, here the activity itself. findRequiredView throws
     * if an id is absent from the layout, so a layout that drops any of these ids fails here
     * rather than later with a null field. The quoted description only names the member in that
     * error message.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T targetActivity, Object source) {
        targetActivity.leftIv = finder.castView(finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv,
                "field 'leftIv'");
        // The description names both the field and the method because this view feeds qrcodeIv and
        // also the onViewClicked handler.
        ImageView qrcode = finder.castView(finder.findRequiredView(source, R.id.qrcode_iv, "field 'qrcodeIv' and method 'onViewClicked'"),
                R.id.qrcode_iv, "field 'qrcodeIv'");
        targetActivity.qrcodeIv = qrcode;
        // DebouncingOnClickListener filters rapid repeat taps before doClick runs. The activity
        // tells views apart by view.getId() inside onViewClicked, so one shared method serves
        // every button.
        qrcode.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                targetActivity.onViewClicked(view);
            }
        });
        targetActivity.rightIv = finder.castView(finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'"), R.id.right_iv,
                "field 'rightIv'");
        targetActivity.saleLs = finder.castView(finder.findRequiredView(source, R.id.sale_ls, "field 'saleLs'"), R.id.sale_ls,
                "field 'saleLs'");
        targetActivity.qtyTv = finder.castView(finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'"), R.id.qty_tv,
                "field 'qtyTv'");
        targetActivity.subtotalTv = finder.castView(finder.findRequiredView(source, R.id.subtotal_tv, "field 'subtotalTv'"),
                R.id.subtotal_tv, "field 'subtotalTv'");
        targetActivity.benefitTv = finder.castView(finder.findRequiredView(source, R.id.benefit_tv, "field 'benefitTv'"),
                R.id.benefit_tv, "field 'benefitTv'");
        targetActivity.currencyTv = finder.castView(finder.findRequiredView(source, R.id.currency_tv, "field 'currencyTv'"),
                R.id.currency_tv, "field 'currencyTv'");
        targetActivity.amountTv = finder.castView(finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'"),
                R.id.amount_tv, "field 'amountTv'");
        // hangTv gets the same listener as the other buttons, so its taps also reach onViewClicked
        // with hang_tv's id.
        TextView hang = finder.castView(finder.findRequiredView(source, R.id.hang_tv, "field 'hangTv' and method 'onViewClicked'"),
                R.id.hang_tv, "field 'hangTv'");
        targetActivity.hangTv = hang;
        hang.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                targetActivity.onViewClicked(view);
            }
        });
        // checkoutLl is a LinearLayout, so the whole row is the tap target, not a single child
        // view.
        LinearLayout checkout = finder.castView(finder.findRequiredView(source, R.id.checkout_ll, "field 'checkoutLl' and method 'onViewClicked'"),
                R.id.checkout_ll, "field 'checkoutLl'");
        targetActivity.checkoutLl = checkout;
        checkout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                targetActivity.onViewClicked(view);
            }
        });
        // keyboardFl is the container that the activity later fills with its keyboard fragment. It
        // is bound here only as a plain field.
        targetActivity.keyboardFl = finder.castView(finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'"), R.id.keyboard_fl,
                "field 'keyboardFl'");
        targetActivity.keywordEt = finder.castView(finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'"), R.id.keyword_et,
                "field 'keywordEt'");
        ImageView clear = finder.castView(finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onViewClicked'"),
                R.id.clear_iv, "field 'clearIv'");
        targetActivity.clearIv = clear;
        clear.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                targetActivity.onViewClicked(view);
            }
        });
        targetActivity.titleLl = finder.castView(finder.findRequiredView(source, R.id.title_ll, "field 'titleLl'"), R.id.title_ll,
                "field 'titleLl'");
        targetActivity.barcodeV = finder.castView(finder.findRequiredView(source, R.id.barcodeView, "field 'barcodeV'"), R.id.barcodeView,
                "field 'barcodeV'");
        targetActivity.qrRl = finder.castView(finder.findRequiredView(source, R.id.qr_rl, "field 'qrRl'"), R.id.qr_rl,
                "field 'qrRl'");
        // closeIv and flashIv belong to the scanner panel qrRl. They are bound even while that
        // panel is hidden, because findRequiredView searches the whole layout whatever the
        // visibility.
        ImageView close = finder.castView(finder.findRequiredView(source, R.id.close_iv, "field 'closeIv' and method 'onViewClicked'"),
                R.id.close_iv, "field 'closeIv'");
        targetActivity.closeIv = close;
        close.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                targetActivity.onViewClicked(view);
            }
        });
        ImageView flash = finder.castView(finder.findRequiredView(source, R.id.flash_iv, "field 'flashIv' and method 'onViewClicked'"),
                R.id.flash_iv, "field 'flashIv'");
        targetActivity.flashIv = flash;
        flash.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                targetActivity.onViewClicked(view);
            }
        });
    }

    /**
     * Every field set in bind is cleared here so the views can be released. Code that runs after
     * unbind must not touch these fields.
     */
    @Override
    public void unbind(T targetActivity) {
        targetActivity.leftIv = null;
        targetActivity.qrcodeIv = null;
        targetActivity.rightIv = null;
        targetActivity.saleLs = null;
        targetActivity.qtyTv = null;
        targetActivity.subtotalTv = null;
        targetActivity.benefitTv = null;
        targetActivity.currencyTv = null;
        targetActivity.amountTv = null;
        targetActivity.hangTv = null;
        targetActivity.checkoutLl = null;
        targetActivity.keyboardFl = null;
        targetActivity.keywordEt = null;
        targetActivity.clearIv = null;
        targetActivity.titleLl = null;
        targetActivity.barcodeV = null;
        targetActivity.qrRl = null;
        targetActivity.closeIv = null;
        targetActivity.flashIv = null;
    }
}
