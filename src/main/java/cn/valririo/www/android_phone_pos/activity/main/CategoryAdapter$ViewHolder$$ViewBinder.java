/*
 * Binds the three CategoryAdapter.ViewHolder fields to the views of a list row. bind looks up each
 * id in the source view and fails if the id is absent or the view has the wrong type, with the
 * quoted description in the message. It then stores the cast view in the holder, and unbind nulls
 * the same fields.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import me.grantland.widget.AutofitTextView;

public class CategoryAdapter$ViewHolder$$ViewBinder<T extends CategoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.has_sub_ctg_iv, "field 'hasSubCtgIv'");
    target.hasSubCtgIv = finder.castView(view, R.id.has_sub_ctg_iv, "field 'hasSubCtgIv'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.num_tv, "field 'numTv'");
    target.numTv = finder.castView(view, R.id.num_tv, "field 'numTv'");
  }

  @Override
  public void unbind(T target) {
    // Clears the references so the holder no longer keeps the row's views.
    target.hasSubCtgIv = null;
    target.nameTv = null;
    target.numTv = null;
  }
}
