/*
 * Binds the name and status text views of one subcategory row into its ViewHolder, and nulls them
 * on unbind.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class PopHasSubCtgActivity$SubcategoryAdapter$ViewHolder$$ViewBinder<T extends PopHasSubCtgActivity.SubcategoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Ids are looked up inside the row view passed as source, so each row's holder gets its own
    // pair of views.
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.status_tv, "field 'statusTv'");
    target.statusTv = finder.castView(view, R.id.status_tv, "field 'statusTv'");
  }

  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.statusTv = null;
  }
}
