/*
 * Connects the warehouse picker's views to its fields: bind finds each required id in source,
 * casts it to the field's widget type and assigns it to the target, while unbind sets the same
 * five fields back to null. No click listeners are attached here, so row taps are wired by the
 * activity itself.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class WareHouseSelectorActivity$$ViewBinder<T extends WareHouseSelectorActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = (TextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = (View) finder.findRequiredView(source, R.id.close_ib, "field 'closeIb'");
    target.closeIb = (ImageButton) finder.castView(view, R.id.close_ib, "field 'closeIb'");
    view = (View) finder.findRequiredView(source, R.id.store_ls, "field 'storeLs'");
    target.storeLs = (ListView) finder.castView(view, R.id.store_ls, "field 'storeLs'");
    // The empty-state text and its container are required as well, so the layout must contain both
    // ids.
    view = (View) finder.findRequiredView(source, R.id.null_tv, "field 'nullTv'");
    target.nullTv = (TextView) finder.castView(view, R.id.null_tv, "field 'nullTv'");
    view = (View) finder.findRequiredView(source, R.id.null_ll, "field 'nullLl'");
    target.nullLl = (LinearLayout) finder.castView(view, R.id.null_ll, "field 'nullLl'");
  }

  @Override
  public void unbind(T target) {
    target.titleTv = null;
    target.closeIb = null;
    target.storeLs = null;
    target.nullTv = null;
    target.nullLl = null;
  }
}
