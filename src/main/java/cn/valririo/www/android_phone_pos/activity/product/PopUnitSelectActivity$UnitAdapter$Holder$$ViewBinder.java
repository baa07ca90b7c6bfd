/*
 * Binds one unit list row by finding the name text view and the check image view in the row view
 * and assigning them to the holder's fields; findRequiredView fails with the given field
 * description if either id is absent. unbind nulls both references.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class PopUnitSelectActivity$UnitAdapter$Holder$$ViewBinder<T extends PopUnitSelectActivity.UnitAdapter.Holder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.check_iv, "field 'checkIv'");
    target.checkIv = finder.castView(view, R.id.check_iv, "field 'checkIv'");
  }

  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.checkIv = null;
  }
}
