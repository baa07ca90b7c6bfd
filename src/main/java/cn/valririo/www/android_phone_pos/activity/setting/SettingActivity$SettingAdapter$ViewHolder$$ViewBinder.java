/*
 * Fills the four view fields of one settings-list row holder from that row's inflated view. bind
 * finds each id with findRequiredView, then casts it with castView to the holder field's type. The
 * quoted field name goes into any error raised by a missing or wrong view. unbind nulls the same
 * four fields.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class SettingActivity$SettingAdapter$ViewHolder$$ViewBinder<T extends SettingActivity.SettingAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The source here is the row view that SettingAdapter.getView passes to the ViewHolder
        // constructor, not the activity, so these ids must exist in the row layout.
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = (TextView) finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.option_tv, "field 'optionTv'");
        target.optionTv = (TextView) finder.castView(view, R.id.option_tv, "field 'optionTv'");
        view = finder.findRequiredView(source, R.id.arrow, "field 'arrow'");
        target.arrow = (ImageView) finder.castView(view, R.id.arrow, "field 'arrow'");
        view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'");
        target.rootLl = (LinearLayout) finder.castView(view, R.id.root_ll, "field 'rootLl'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.optionTv = null;
        target.arrow = null;
        target.rootLl = null;
    }
}
