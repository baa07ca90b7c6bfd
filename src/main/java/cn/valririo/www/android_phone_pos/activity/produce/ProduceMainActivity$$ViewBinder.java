/*
 * Connects ProduceMainActivity's view fields to its layout for ButterKnife. bind looks up each id
 * in the inflated view hierarchy and casts the view into the matching target field. It also
 * attaches click handlers to the producer selector, the add-product button and the produce button.
 * All three handlers call the single onViewClicked(View), which tells them apart by view id.
 * unbind clears the same eight fields so the activity no longer holds its views.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import me.grantland.widget.AutofitTextView;

public class ProduceMainActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.produce.ProduceMainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the view hierarchy has no view with
    // this id. Every id here must therefore exist in the layout the activity sets before calling
    // ButterKnife.bind.
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.select_producer_ll, "field 'selectProducerLl' and method 'onViewClicked'");
    target.selectProducerLl = finder.castView(view, R.id.select_producer_ll, "field 'selectProducerLl'");
    // DebouncingOnClickListener drops a further click that arrives before the previous one has
    // been handled. The clicked view is passed on so that onViewClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View clickedView
      ) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.select_producer_tv, "field 'selectProducerTv'");
    target.selectProducerTv = finder.castView(view, R.id.select_producer_tv, "field 'selectProducerTv'");
    view = finder.findRequiredView(source, R.id.list_no_data_ll, "field 'listNoDataLl'");
    target.listNoDataLl = finder.castView(view, R.id.list_no_data_ll, "field 'listNoDataLl'");
    view = finder.findRequiredView(source, R.id.produce_product_lv, "field 'produceProductLv'");
    target.produceProductLv = finder.castView(view, R.id.produce_product_lv, "field 'produceProductLv'");
    // The description names both the field and the method because this view is stored in
    // addProductTv and also gets the shared click handler.
    view = finder.findRequiredView(source, R.id.add_product_tv, "field 'addProductTv' and method 'onViewClicked'");
    target.addProductTv = finder.castView(view, R.id.add_product_tv, "field 'addProductTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View clickedView
      ) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.produce_total_amount_tv, "field 'produceTotalAmountTv'");
    target.produceTotalAmountTv = finder.castView(view, R.id.produce_total_amount_tv, "field 'produceTotalAmountTv'");
    view = finder.findRequiredView(source, R.id.produce_action_tv, "field 'produceActionTv' and method 'onViewClicked'");
    target.produceActionTv = finder.castView(view, R.id.produce_action_tv, "field 'produceActionTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View clickedView
      ) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Nulls exactly the fields bind assigned; the click listeners stay attached to the views
    // themselves.
    target.titleTv = null;
    target.selectProducerLl = null;
    target.selectProducerTv = null;
    target.listNoDataLl = null;
    target.produceProductLv = null;
    target.addProductTv = null;
    target.produceTotalAmountTv = null;
    target.produceActionTv = null;
  }
}
