/*
 * Connects each view field of the takeout detail screen to the view with the matching id in source
 * and sends clicks on six of those views to the target's single onClick method. Each lookup goes
 * through findRequiredView, so a layout that lacks one of these ids fails inside the finder
 * instead of leaving the field null. bind must run before the target reads any of these fields.
 * unbind clears every field that bind set, so afterwards the target holds no references to these
 * views.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * T is bounded by TakeOutDetailActivity so the binder can write that class's package-private view
 * fields directly, and the same binder also serves any subclass.
 */
public class TakeOutDetailActivity$$ViewBinder<T extends TakeOutDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object whose view tree is searched. The description string sent with each lookup
   * names the field, and the method where there is one, so a missing or wrongly typed view reports
   * which binding failed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // This one local is reused for every lookup, so each setOnClickListener call below acts on the
    // view found just before it.
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    // castView converts the found view to the field's declared type, which for titleTv is an
    // AutofitTextView rather than a plain TextView.
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
    target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
    view = finder.findRequiredView(source, R.id.delivery_tv, "field 'deliveryTv'");
    target.deliveryTv = finder.castView(view, R.id.delivery_tv, "field 'deliveryTv'");
    view = finder.findRequiredView(source, R.id.customer_info_tv, "field 'customerInfoTv'");
    target.customerInfoTv = finder.castView(view, R.id.customer_info_tv, "field 'customerInfoTv'");
    view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl'");
    target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
    view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
    target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
    view = finder.findRequiredView(source, R.id.product_lv, "field 'productLv'");
    target.productLv = finder.castView(view, R.id.product_lv, "field 'productLv'");
    view = finder.findRequiredView(source, R.id.order_fee_ll, "field 'orderFeeLl'");
    target.orderFeeLl = finder.castView(view, R.id.order_fee_ll, "field 'orderFeeLl'");
    view = finder.findRequiredView(source, R.id.order_pay_ll, "field 'orderPayLl'");
    target.orderPayLl = finder.castView(view, R.id.order_pay_ll, "field 'orderPayLl'");
    // The description names both the field and 'onClick' because this view is stored in a field
    // and also gets a click listener.
    view = finder.findRequiredView(source, R.id.order_receive_tv, "field 'orderReceiveTv' and method 'onClick'");
    target.orderReceiveTv = finder.castView(view, R.id.order_receive_tv, "field 'orderReceiveTv'");
    // DebouncingOnClickListener ignores clicks that arrive before its reset runs after the current
    // one, so a fast double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All six clickable views share this handler, and the target tells them apart by
        // clickedView's id.
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.order_kds_tv, "field 'orderKdsTv' and method 'onClick'");
    target.orderKdsTv = finder.castView(view, R.id.order_kds_tv, "field 'orderKdsTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.order_delivery_tv, "field 'orderDeliveryTv' and method 'onClick'");
    target.orderDeliveryTv = finder.castView(view, R.id.order_delivery_tv, "field 'orderDeliveryTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.order_checkout_tv, "field 'orderCheckoutTv' and method 'onClick'");
    target.orderCheckoutTv = finder.castView(view, R.id.order_checkout_tv, "field 'orderCheckoutTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.datetime_tv, "field 'dateTimeTv'");
    target.dateTimeTv = finder.castView(view, R.id.datetime_tv, "field 'dateTimeTv'");
    view = finder.findRequiredView(source, R.id.order_kds_ll, "field 'orderKdsLl'");
    target.orderKdsLl = finder.castView(view, R.id.order_kds_ll, "field 'orderKdsLl'");
    view = finder.findRequiredView(source, R.id.order_kds_arrow, "field 'orderKdsArrow'");
    target.orderKdsArrow = finder.castView(view, R.id.order_kds_arrow, "field 'orderKdsArrow'");
    view = finder.findRequiredView(source, R.id.line_fl, "field 'lineFl'");
    target.lineFl = finder.castView(view, R.id.line_fl, "field 'lineFl'");
    view = finder.findRequiredView(source, R.id.indicator_iv, "field 'indicatorIv'");
    target.indicatorIv = finder.castView(view, R.id.indicator_iv, "field 'indicatorIv'");
    // deliverLl is a layout, not a text view, but it is wired to the same onClick as the action
    // buttons.
    view = finder.findRequiredView(source, R.id.deliver_ll, "field 'deliverLl' and method 'onClick'");
    target.deliverLl = finder.castView(view, R.id.deliver_ll, "field 'deliverLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.delivertype_iv, "field 'deliverTypeIv'");
    target.deliverTypeIv = finder.castView(view, R.id.delivertype_iv, "field 'deliverTypeIv'");
    view = finder.findRequiredView(source, R.id.delivertype_tv, "field 'deliverTypeTv'");
    target.deliverTypeTv = finder.castView(view, R.id.delivertype_tv, "field 'deliverTypeTv'");
    view = finder.findRequiredView(source, R.id.deliver_status_tv, "field 'deliverStatusTv'");
    target.deliverStatusTv = finder.castView(view, R.id.deliver_status_tv, "field 'deliverStatusTv'");
    // The field name copy_btn is used exactly as declared on the target, so both the cast and the
    // assignment must keep that spelling.
    view = finder.findRequiredView(source, R.id.copy_btn, "field 'copy_btn' and method 'onClick'");
    target.copy_btn = finder.castView(view, R.id.copy_btn, "field 'copy_btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  /**
   * Nulls the same 23 fields that bind assigns. The target must not use any of these views after
   * this call.
   */
  @Override public void unbind(T target) {
    target.titleTv = null;
    target.rightTv = null;
    target.deliveryTv = null;
    target.customerInfoTv = null;
    target.remarkLl = null;
    target.remarkTv = null;
    target.productLv = null;
    target.orderFeeLl = null;
    target.orderPayLl = null;
    target.orderReceiveTv = null;
    target.orderKdsTv = null;
    target.orderDeliveryTv = null;
    target.orderCheckoutTv = null;
    target.dateTimeTv = null;
    target.orderKdsLl = null;
    target.orderKdsArrow = null;
    target.lineFl = null;
    target.indicatorIv = null;
    target.deliverLl = null;
    target.deliverTypeIv = null;
    target.deliverTypeTv = null;
    target.deliverStatusTv = null;
    target.copy_btn = null;
  }
}
