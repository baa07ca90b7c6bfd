/*
 * Wires the welcome screen's views into the activity: bind looks up three required views by id and
 * assigns them to its fields, and sends clicks on the logo image to the activity's onClick. unbind
 * clears the same three fields.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import com.android.volley.toolbox.NetworkImageView;

public class WelcomeActivity$$ViewBinder<T extends WelcomeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.logo_iv, "field 'logoIv' and method 'onClick'");
        target.logoIv = finder.castView(view, R.id.logo_iv, "field 'logoIv'");
        // ButterKnife's debouncing listener ignores further clicks briefly after one is handled,
        // so a rapid double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        target.logo_default = finder.castView(finder.findRequiredView(source, R.id.logo_default, "field 'logo_default'"), R.id.logo_default, "field 'logo_default'");
        target.bgRl = finder.castView(finder.findRequiredView(source, R.id.bg_rl, "field 'bgRl'"), R.id.bg_rl, "field 'bgRl'");
    }

    @Override
    public void unbind(T target) {
        target.logoIv = null;
        target.logo_default = null;
        target.bgRl = null;
    }
}
