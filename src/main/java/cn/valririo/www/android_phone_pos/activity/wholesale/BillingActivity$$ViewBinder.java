/*
 * Binds BillingActivity's annotated view fields to the views with matching ids, using
 * ButterKnife's Finder on the given source. Each lookup fills the target field after a cast to the
 * field's type. Six of the views also get a click listener, and each of these forwards to the
 * activity's single onViewClicked handler. unbind sets the same thirteen fields back to null.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class BillingActivity$$ViewBinder<T extends BillingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
    // One local variable is reused for every lookup before the view is stored in its field.
    View view;
    // borrow variables for initialization
    view = (View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = (me.grantland.widget.AutofitTextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = (View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv' and method 'onViewClicked'");
    target.leftIv = (android.widget.ImageView) finder.castView(view, R.id.left_iv, "field 'leftIv'");
    // A debouncing listener drops repeated clicks that arrive in quick succession, so one tap
    // cannot fire onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.customer_tv, "field 'customerTv'");
    target.customerTv = (android.widget.TextView) finder.castView(view, R.id.customer_tv, "field 'customerTv'");
    view = (View) finder.findRequiredView(source, R.id.customer_ll, "field 'customerLl' and method 'onViewClicked'");
    target.customerLl = (android.widget.LinearLayout) finder.castView(view, R.id.customer_ll, "field 'customerLl'");
    // The customer row goes to the same onViewClicked, which tells the rows apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.warehouse_tv, "field 'warehouseTv'");
    target.warehouseTv = (android.widget.TextView) finder.castView(view, R.id.warehouse_tv, "field 'warehouseTv'");
    view = (View) finder.findRequiredView(source, R.id.warehouse_ll, "field 'warehouseLl' and method 'onViewClicked'");
    target.warehouseLl = (android.widget.LinearLayout) finder.castView(view, R.id.warehouse_ll, "field 'warehouseLl'");
    // The warehouse row is also routed to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.outbound_tv, "field 'outboundTv'");
    target.outboundTv = (android.widget.TextView) finder.castView(view, R.id.outbound_tv, "field 'outboundTv'");
    view = (View) finder.findRequiredView(source, R.id.outbound_ll, "field 'outboundLl' and method 'onViewClicked'");
    target.outboundLl = (android.widget.LinearLayout) finder.castView(view, R.id.outbound_ll, "field 'outboundLl'");
    // The outbound-way row is also routed to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.product_add_tv, "field 'productAddTv' and method 'onViewClicked'");
    target.productAddTv = (android.widget.TextView) finder.castView(view, R.id.product_add_tv, "field 'productAddTv'");
    // The add-product text opens the product step through onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_num_and_amount, "field 'tvNumAndAmount'");
    target.tvNumAndAmount = (android.widget.TextView) finder.castView(view, R.id.tv_num_and_amount, "field 'tvNumAndAmount'");
    view = (View) finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onViewClicked'");
    target.guiderLl = (android.widget.LinearLayout) finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
    // The guider row is the last of the six clickable views wired to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'");
    target.guiderTv = (android.widget.TextView) finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
    view = (View) finder.findRequiredView(source, R.id.outbound_line, "field 'outboundLine'");
    // outboundLine is kept as a plain View, so no cast is needed.
    target.outboundLine = view;
  }

  @Override
  public void unbind(final T target) {
    // Nulling the fields lets the views be released with the activity; the click listeners set on
    // the views are left in place.
    target.titleTv = null;
    target.leftIv = null;
    target.customerTv = null;
    target.customerLl = null;
    target.warehouseTv = null;
    target.warehouseLl = null;
    target.outboundTv = null;
    target.outboundLl = null;
    target.productAddTv = null;
    target.tvNumAndAmount = null;
    target.guiderLl = null;
    target.guiderTv = null;
    target.outboundLine = null;
  }
}
