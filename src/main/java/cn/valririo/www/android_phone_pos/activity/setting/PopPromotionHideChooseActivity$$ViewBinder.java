/*
 * Binds the promotion-hide screen's six views to its fields with ButterKnife. Each view is looked
 * up as required by its id, then cast to the field's type. Unbinding sets all six fields back to
 * null.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import me.grantland.widget.AutofitTextView;

public class PopPromotionHideChooseActivity$$ViewBinder<T extends PopPromotionHideChooseActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is absent from the
        // layout. castView then fits the view to the field type, such as ImageView for leftIv.
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view = finder.findRequiredView(source, R.id.item_ls, "field 'itemLs'");
        target.itemLs = finder.castView(view, R.id.item_ls, "field 'itemLs'");
        view = finder.findRequiredView(source, R.id.promotion_null_tv, "field 'promotionNullTv'");
        target.promotionNullTv = finder.castView(view, R.id.promotion_null_tv, "field 'promotionNullTv'");
        view = finder.findRequiredView(source, R.id.notice_tv, "field 'noticeTv'");
        target.noticeTv = finder.castView(view, R.id.notice_tv, "field 'noticeTv'");
    }

    @Override
    public void unbind(T target) {
        // Clears every bound field, so the target holds no view references after unbinding.
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.itemLs = null;
        target.promotionNullTv = null;
        target.noticeTv = null;
    }
}
