/*
 * Copies four views of the settings screen layout into the fields of a SettingActivity when bind
 * runs, and clears them again when unbind runs. Each view is looked up with findRequiredView and
 * converted with castView to the field's declared type. The quoted field name is passed along so a
 * failed lookup or cast can name the field. unbind nulls the same four fields, so the activity
 * stops holding those views.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import me.grantland.widget.AutofitTextView;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The lookups run against whatever source the finder is given, so the layout must already
        // be inflated there when bind is called.
        view = finder.findRequiredView(source, R.id.menu_ls, "field 'menuLs'");
        target.menuLs = (ListView) finder.castView(view, R.id.menu_ls, "field 'menuLs'");
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = (ImageView) finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = (AutofitTextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = (ImageView) finder.castView(view, R.id.right_iv, "field 'rightIv'");
    }

    @Override
    public void unbind(T target) {
        target.menuLs = null;
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
    }
}
