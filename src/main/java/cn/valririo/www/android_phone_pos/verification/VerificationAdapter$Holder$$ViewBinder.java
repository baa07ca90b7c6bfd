/*
 * Binds the three views of VerificationAdapter.Holder by id from the inflated item row. It fails
 * at bind time if the row layout lacks one of them or gives it another type, and unbind clears the
 * same three fields.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class VerificationAdapter$Holder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.verification.VerificationAdapter.Holder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = (TextView) finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = (View) finder.findRequiredView(source, R.id.bottom_line, "field 'bottomLine'");
        target.bottomLine = (TextView) finder.castView(view, R.id.bottom_line, "field 'bottomLine'");
        view = (View) finder.findRequiredView(source, R.id.icon, "field 'icon'");
        target.icon = (ImageView) finder.castView(view, R.id.icon, "field 'icon'");
    }

    /**
     * Only the holder's fields are cleared; the row views themselves are left as they are.
     */
    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.bottomLine = null;
        target.icon = null;
    }
}
