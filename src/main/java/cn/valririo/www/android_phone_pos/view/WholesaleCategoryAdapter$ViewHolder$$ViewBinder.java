/*
 * ButterKnife binder for WholesaleCategoryAdapter.ViewHolder. bind looks up the icon, name and
 * count views by id in source and casts them into the holder's fields; unbind sets those fields
 * back to null.
 */
package cn.valririo.www.android_phone_pos.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class WholesaleCategoryAdapter$ViewHolder$$ViewBinder<T extends WholesaleCategoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name goes into the error raised when the view is missing.
    view = finder.findRequiredView(source, R.id.has_sub_ctg_iv, "field 'hasSubCtgIv'");
    target.hasSubCtgIv = finder.castView(view, R.id.has_sub_ctg_iv, "field 'hasSubCtgIv'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.num_tv, "field 'numTv'");
    target.numTv = finder.castView(view, R.id.num_tv, "field 'numTv'");
  }

  @Override
  public void unbind(T target) {
    target.hasSubCtgIv = null;
    target.nameTv = null;
    target.numTv = null;
  }
}
