/*
 * Binds the activity's six view fields by resource id and attaches its onClick() to the ok_back_tv
 * view. Missing views are reported through findRequiredView using the given field description;
 * unbind() clears the same fields.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import me.grantland.widget.AutofitTextView;

public class BackPassProductActivity$$ViewBinder<T extends BackPassProductActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
        target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
        view = finder.findRequiredView(source, R.id.pass_product_ls, "field 'passProductLs'");
        target.passProductLs = finder.castView(view, R.id.pass_product_ls, "field 'passProductLs'");
        // One view lookup serves both the field and the click binding, so the description names
        // both.
        view = finder.findRequiredView(source, R.id.ok_back_tv, "field 'okBackBtn' and method 'onClick'");
        target.okBackBtn = finder.castView(view, R.id.ok_back_tv, "field 'okBackBtn'");
        // DebouncingOnClickListener drops a click that arrives right after another one, so a
        // double tap cannot start onClick() twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
        view = finder.findRequiredView(source, R.id.ok_buy_tv, "field 'okBuyTv'");
        target.okBuyTv = finder.castView(view, R.id.ok_buy_tv, "field 'okBuyTv'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields stops the activity from holding the views after unbind.
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.passProductLs = null;
        target.okBackBtn = null;
        target.okBuyTv = null;
    }
}
