/*
 * Binds ProducerSelectActivity's title and producer list for ButterKnife. No click listener is
 * attached, because the screen handles taps through the list's item listener. unbind nulls both
 * fields.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import me.grantland.widget.AutofitTextView;

public class ProducerSelectActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.produce.ProducerSelectActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.producer_lv, "field 'producerLv'");
    target.producerLv = finder.castView(view, R.id.producer_lv, "field 'producerLv'");
  }

  @Override
  public void unbind(T target) {
    target.titleTv = null;
    target.producerLv = null;
  }
}
