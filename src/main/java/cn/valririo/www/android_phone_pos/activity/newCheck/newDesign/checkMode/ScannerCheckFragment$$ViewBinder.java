/*
 * Binds the view with id checked_ls in the inflated layout to the fragment's checkedLs field
 * through ButterKnife, throwing if the view is missing. Unbinding sets the field back to null, and
 * the fragment treats null as "view not bound".
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class ScannerCheckFragment$$ViewBinder<T extends ScannerCheckFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.checked_ls, "field 'checkedLs'");
        target.checkedLs = finder.castView(view, R.id.checked_ls, "field 'checkedLs'");
    }

    @Override public void unbind(T target) {
        target.checkedLs = null;
    }
}
