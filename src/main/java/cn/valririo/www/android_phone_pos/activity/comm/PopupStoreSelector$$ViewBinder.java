/*
 * ButterKnife binder that fills PopupStoreSelector's five view fields from its inflated layout. It
 * routes the close, cancel and OK clicks to the target's single onClick, which tells them apart by
 * view id, and unbind clears the same fields.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class PopupStoreSelector$$ViewBinder<T extends PopupStoreSelector> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws with the field name in its message when the id is absent from
        // the layout, so each view here must exist.
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // on a button reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // rootRl and storeList get no click handler here; the fragment sets up storeList's item
        // clicks itself.
        target.rootRl = finder.castView(finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'"),
                R.id.root_rl, "field 'rootRl'");
        target.storeList = finder.castView(finder.findRequiredView(source, R.id.store_list, "field 'storeList'"),
                R.id.store_list, "field 'storeList'");
    }

    @Override
    public void unbind(T target) {
        target.closeIb = null;
        target.cancelBtn = null;
        target.okBtn = null;
        target.rootRl = null;
        target.storeList = null;
    }
}
