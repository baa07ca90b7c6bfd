/*
 * Binds a category row's name text, arrow image and root layout into its ViewHolder, and releases
 * them on unbind. Binding runs once per inflated row, from the holder's constructor.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class CustomerCategoryActivity$CategoryAdapter$ViewHolder$$ViewBinder<T extends CustomerCategoryActivity.CategoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A lookup fails with the quoted field description if the row layout has no view with that id.
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.select_arrow, "field 'selectArrow'");
    target.selectArrow = finder.castView(view, R.id.select_arrow, "field 'selectArrow'");
    view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'");
    target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
  }

  @Override
  public void unbind(T target) {
    // Unbind clears exactly the three fields that bind filled.
    target.nameTv = null;
    target.selectArrow = null;
    target.rootLl = null;
  }
}
