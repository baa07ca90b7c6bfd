/*
 * Binds ProducerCtgProductActivity's title, product list and OK button for ButterKnife. OK clicks
 * go through a debouncing listener to the no-argument onViewClicked, and unbind clears the three
 * fields.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import me.grantland.widget.AutofitTextView;

public class ProducerCtgProductActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.produce.ProducerCtgProductActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.product_lv, "field 'productLv'");
    target.productLv = finder.castView(view, R.id.product_lv, "field 'productLv'");
    view = finder.findRequiredView(source, R.id.ok_tv, "field 'okTv' and method 'onViewClicked'");
    target.okTv = finder.castView(view, R.id.ok_tv, "field 'okTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View clickedView
      ) {
        // The clicked view is not passed on, since OK is the only clickable view bound here.
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.titleTv = null;
    target.productLv = null;
    target.okTv = null;
  }
}
