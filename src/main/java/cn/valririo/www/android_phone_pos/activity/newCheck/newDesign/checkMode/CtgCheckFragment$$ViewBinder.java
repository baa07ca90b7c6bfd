package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * Binds the four views of the category check layout to CtgCheckFragment's package-private fields
 * by resource id, and clears them again on unbind.
 */
public class CtgCheckFragment$$ViewBinder<T extends CtgCheckFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from the
    // inflated layout, so each id must exist in fragment_ctg_check.
    view = finder.findRequiredView(source, R.id.ctg_ls, "field 'ctgLs'");
    target.ctgLs = (ListView) finder.castView(view, R.id.ctg_ls, "field 'ctgLs'");
    view = finder.findRequiredView(source, R.id.ctg_ll, "field 'ctgLl'");
    target.ctgLl = (LinearLayout) finder.castView(view, R.id.ctg_ll, "field 'ctgLl'");
    view = finder.findRequiredView(source, R.id.product_ls_header_tv, "field 'productLsHeaderTv'");
    target.productLsHeaderTv = (TextView) finder.castView(view, R.id.product_ls_header_tv, "field 'productLsHeaderTv'");
    view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
    target.productLs = (ListView) finder.castView(view, R.id.product_ls, "field 'productLs'");
  }

  /**
   * Called through ButterKnife.unbind in the fragment's onDestroyView; nulling the fields drops
   * the fragment's references to the destroyed view hierarchy.
   */
  @Override public void unbind(T target) {
    target.ctgLs = null;
    target.ctgLl = null;
    target.productLsHeaderTv = null;
    target.productLs = null;
  }
}
