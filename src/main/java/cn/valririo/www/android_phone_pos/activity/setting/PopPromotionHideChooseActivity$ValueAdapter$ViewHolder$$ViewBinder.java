/*
 * Binds the name text, the check image and the root layout of one list row onto its ViewHolder
 * through ButterKnife. Unbinding nulls those three fields.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class PopPromotionHideChooseActivity$ValueAdapter$ViewHolder$$ViewBinder<T extends PopPromotionHideChooseActivity.ValueAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each row layout must contain all three ids, or the required lookup fails with the quoted
        // field name.
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.check_iv, "field 'checkIv'");
        target.checkIv = finder.castView(view, R.id.check_iv, "field 'checkIv'");
        view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'");
        target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.checkIv = null;
        target.rootLl = null;
    }
}
