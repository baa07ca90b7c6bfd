/*
 * Connects ProductAddActivity's annotated view fields to the inflated layout and routes clicks on
 * seven of those views to the activity's single onClick handler. bind looks up each view by
 * resource id in source through the finder, casts it to the field's declared type and stores it on
 * the target. It reuses one local variable for every lookup. unbind sets the same fields back to
 * null. bind has to run after the activity's layout is set, because every lookup is required and a
 * missing id makes it throw.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * Generic over T so that ProductAddActivity or any subclass can use the same binding. The fields
 * are written directly, so they must stay non-private in the activity and in this package.
 */
public class ProductAddActivity$$ViewBinder<T extends ProductAddActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The click listeners below are attached to this variable before it is reassigned, so each
        // listener ends up on the view that was just looked up.
        View view;
        // findRequiredView throws if source has no view with this id. The quoted description only
        // goes into that error message.
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv =  finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv =  finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
        target.rightTv =  finder.castView(view, R.id.right_tv, "field 'rightTv'");
        view = finder.findRequiredView(source, R.id.barcode_et, "field 'barcodeEt'");
        target.barcodeEt =  finder.castView(view, R.id.barcode_et, "field 'barcodeEt'");
        view = finder.findRequiredView(source, R.id.create_btn, "field 'createBtn' and method 'onClick'");
        target.createBtn =  finder.castView(view, R.id.create_btn, "field 'createBtn'");
        // The debouncing listener ignores a second click that arrives before its pending reset has
        // run, so a quick double tap fires onClick once. Every listener here forwards to the same
        // target.onClick, which picks its action by view id.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View v
            ) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.scan_dv, "field 'scanDv'");
        // The field is declared as a plain View, so no cast is needed and the view is assigned as
        // found.
        target.scanDv = view;
        view = finder.findRequiredView(source, R.id.scan_iv, "field 'scanIv' and method 'onClick'");
        target.scanIv =  finder.castView(view, R.id.scan_iv, "field 'scanIv'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View v
            ) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.name_et, "field 'nameEt'");
        target.nameEt =  finder.castView(view, R.id.name_et, "field 'nameEt'");
        view = finder.findRequiredView(source, R.id.sell_price_et, "field 'sellPriceEt'");
        target.sellPriceEt =  finder.castView(view, R.id.sell_price_et, "field 'sellPriceEt'");
        view = finder.findRequiredView(source, R.id.ctg_tv, "field 'ctgTv'");
        target.ctgTv =  finder.castView(view, R.id.ctg_tv, "field 'ctgTv'");
        view = finder.findRequiredView(source, R.id.ctg_ll, "field 'ctgLl' and method 'onClick'");
        target.ctgLl =  finder.castView(view, R.id.ctg_ll, "field 'ctgLl'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View v
            ) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.buy_price_et, "field 'buyPriceEt'");
        target.buyPriceEt =  finder.castView(view, R.id.buy_price_et, "field 'buyPriceEt'");
        view = finder.findRequiredView(source, R.id.stock_et, "field 'stockEt'");
        target.stockEt =  finder.castView(view, R.id.stock_et, "field 'stockEt'");
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn =  finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View v
            ) {
                target.onClick(v);
            }
        });
        // This container is cleared and refilled with photo tiles by the activity each time the
        // photo list changes.
        view = finder.findRequiredView(source, R.id.picture_mdf_ll, "field 'pictureMdfLl'");
        target.pictureMdfLl =  finder.castView(view, R.id.picture_mdf_ll, "field 'pictureMdfLl'");
        view = finder.findRequiredView(source, R.id.create_dv, "field 'createDv'");
        target.createDv = view;
        view = finder.findRequiredView(source, R.id.tv_photo_add, "field 'tvPhotoAdd'");
        target.tvPhotoAdd =  finder.castView(view, R.id.tv_photo_add, "field 'tvPhotoAdd'");
        // These two ids are also used inside the add tile that the activity inflates into the
        // photo strip. That tile's views get their own listener there, so this binding covers only
        // the instance in the activity layout.
        view = finder.findRequiredView(source, R.id.fl_photo_add, "field 'flPhotoAdd' and method 'onClick'");
        target.flPhotoAdd =  finder.castView(view, R.id.fl_photo_add, "field 'flPhotoAdd'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View v
            ) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.content_sc, "field 'contentSc'");
        target.contentSc =  finder.castView(view, R.id.content_sc, "field 'contentSc'");
        view = finder.findRequiredView(source, R.id.print_scb, "field 'printScb'");
        target.printScb =  finder.castView(view, R.id.print_scb, "field 'printScb'");
        // In the activity, tapping this label routes through onClick and toggles the checkbox
        // bound just above.
        view = finder.findRequiredView(source, R.id.print_tv, "field 'printTv' and method 'onClick'");
        target.printTv =  finder.castView(view, R.id.print_tv, "field 'printTv'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View v
            ) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.bottom_ll, "field 'bottomLl'");
        target.bottomLl =  finder.castView(view, R.id.bottom_ll, "field 'bottomLl'");
        view = finder.findRequiredView(source, R.id.wholesale_price_et, "field 'wholesalePriceEt'");
        target.wholesalePriceEt =  finder.castView(view, R.id.wholesale_price_et, "field 'wholesalePriceEt'");
        view = finder.findRequiredView(source, R.id.wholesale_price_ll, "field 'wholesalePriceLl'");
        target.wholesalePriceLl =  finder.castView(view, R.id.wholesale_price_ll, "field 'wholesalePriceLl'");
        view = finder.findRequiredView(source, R.id.view_wholesale_price, "field 'viewWholesalePrice'");
        target.viewWholesalePrice = view;
        view = finder.findRequiredView(source, R.id.unit_tv, "field 'unitTv'");
        target.unitTv =  finder.castView(view, R.id.unit_tv, "field 'unitTv'");
        view = finder.findRequiredView(source, R.id.unit_ll, "field 'unitLl' and method 'onClick'");
        target.unitLl =  finder.castView(view, R.id.unit_ll, "field 'unitLl'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View v
            ) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.view_unit, "field 'viewUnit'");
        target.viewUnit = view;
    }

    @Override
    public void unbind( T target ) {
        // Clears every field that bind set, in the same order, so the target holds no view
        // references afterwards. Click listeners already set on the views are not removed.
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.barcodeEt = null;
        target.createBtn = null;
        target.scanDv = null;
        target.scanIv = null;
        target.nameEt = null;
        target.sellPriceEt = null;
        target.ctgTv = null;
        target.ctgLl = null;
        target.buyPriceEt = null;
        target.stockEt = null;
        target.okBtn = null;
        target.pictureMdfLl = null;
        target.createDv = null;
        target.tvPhotoAdd = null;
        target.flPhotoAdd = null;
        target.contentSc = null;
        target.printScb = null;
        target.printTv = null;
        target.bottomLl = null;
        target.wholesalePriceEt = null;
        target.wholesalePriceLl = null;
        target.viewWholesalePrice = null;
        target.unitTv = null;
        target.unitLl = null;
        target.viewUnit = null;
    }
}
