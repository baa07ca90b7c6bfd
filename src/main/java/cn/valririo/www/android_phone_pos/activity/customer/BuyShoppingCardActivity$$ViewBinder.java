/*
 * Binds the activity's annotated view fields to their layout views and clears them again. bind
 * looks up each required view by id in the source, casts it to the field's type and stores it on
 * the target. The confirm row also gets a debouncing click listener that forwards to the target's
 * onClick. unbind nulls the same seven fields so the target stops holding its views.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class BuyShoppingCardActivity$$ViewBinder<T extends BuyShoppingCardActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.cardLs = finder.castView(finder.findRequiredView(source, R.id.card_ls, "field 'cardLs'"), R.id.card_ls, "field 'cardLs'");
        target.leftIv = finder.castView(finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightTv = finder.castView(finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'"), R.id.right_tv, "field 'rightTv'");
        target.amountTv = finder.castView(finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'"), R.id.amount_tv, "field 'amountTv'");
        target.buyTv = finder.castView(finder.findRequiredView(source, R.id.buy_tv, "field 'buyTv'"), R.id.buy_tv, "field 'buyTv'");
        // The confirm row's view is fetched once and used for both the field and the listener,
        // which is why its error text names both.
        View view = finder.findRequiredView(source, R.id.confirm_ll, "field 'confirmLl' and method 'onClick'");
        target.confirmLl = finder.castView(view, R.id.confirm_ll, "field 'confirmLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // This list must match bind: any field added there also needs to be cleared here.
        target.cardLs = null;
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.amountTv = null;
        target.buyTv = null;
        target.confirmLl = null;
    }
}
