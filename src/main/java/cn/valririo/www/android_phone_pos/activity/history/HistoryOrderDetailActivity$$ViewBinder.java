/*
 * Binds every view field of the history order detail screen to its view in the given source, and
 * clears those fields again on unbind. For each id, bind looks up the view, casts it to the
 * field's type and stores it in the target. Four views, the refund, reverse, print and query
 * buttons, also get a listener that passes the click on to the screen's single onClick. unbind
 * nulls the same fields that bind fills.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * Binds the history order detail's views by id and routes the print, query, refund and reverse
 * buttons to onClick. Every id is required, so each must exist in activity_history_order_detail.
 */
public class HistoryOrderDetailActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.history.HistoryOrderDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs once per target when the screen binds. source is what the views are searched in, and
   * finder knows how to search that kind of source.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup: each pair of lines fills it, then stores the cast view
    // in the target's field.
    View view;
    // findRequiredView raises an error naming the field in the quoted text when the id is missing
    // from the layout. A removed or renamed id therefore stops the screen at bind time instead of
    // leaving a null field.
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    // castView casts to the field's declared type; a view of another class under this id fails
    // here with the same field description.
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
    target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
    view = finder.findRequiredView(source, R.id.table_tv, "field 'tableTv'");
    target.tableTv = finder.castView(view, R.id.table_tv, "field 'tableTv'");
    view = finder.findRequiredView(source, R.id.table_ll, "field 'tableLl'");
    target.tableLl = finder.castView(view, R.id.table_ll, "field 'tableLl'");
    view = finder.findRequiredView(source, R.id.customer_tv, "field 'customerTv'");
    target.customerTv = finder.castView(view, R.id.customer_tv, "field 'customerTv'");
    view = finder.findRequiredView(source, R.id.customer_ll, "field 'customerLl'");
    target.customerLl = finder.castView(view, R.id.customer_ll, "field 'customerLl'");
    view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
    target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
    view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl'");
    target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
    // Lists and containers bind the same way as text views; only the field type differs.
    view = finder.findRequiredView(source, R.id.history_order_els, "field 'historyOrderEls'");
    target.historyOrderEls = finder.castView(view, R.id.history_order_els, "field 'historyOrderEls'");
    view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
    target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
    view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
    target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
    view = finder.findRequiredView(source, R.id.deliver_fee_tv, "field 'deliverFeeTv'");
    target.deliverFeeTv = finder.castView(view, R.id.deliver_fee_tv, "field 'deliverFeeTv'");
    view = finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'");
    target.discountTv = finder.castView(view, R.id.discount_tv, "field 'discountTv'");
    view = finder.findRequiredView(source, R.id.pay_amount_tv, "field 'payAmountTv'");
    target.payAmountTv = finder.castView(view, R.id.pay_amount_tv, "field 'payAmountTv'");
    view = finder.findRequiredView(source, R.id.payments_ls, "field 'paymentsLs'");
    target.paymentsLs = finder.castView(view, R.id.payments_ls, "field 'paymentsLs'");
    view = finder.findRequiredView(source, R.id.real_take_tv, "field 'realTakeTv'");
    target.realTakeTv = finder.castView(view, R.id.real_take_tv, "field 'realTakeTv'");
    view = finder.findRequiredView(source, R.id.subtotal_ll, "field 'subtotalLl'");
    target.subtotalLl = finder.castView(view, R.id.subtotal_ll, "field 'subtotalLl'");
    view = finder.findRequiredView(source, R.id.data_ls, "field 'dataLs'");
    target.dataLs = finder.castView(view, R.id.data_ls, "field 'dataLs'");
    // For the four buttons, the description names both the field and the onClick method, since the
    // view serves both.
    view = finder.findRequiredView(source, R.id.refund_btn, "field 'refundBtn' and method 'onClick'");
    target.refundBtn = finder.castView(view, R.id.refund_btn, "field 'refundBtn'");
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled in the same frame, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every button calls the same onClick with the clicked view, so the screen has to tell the
        // buttons apart by the view it receives.
        target.onClick(p0);
      }
    });
    // Reverse is wired exactly like refund.
    view = finder.findRequiredView(source, R.id.reverse_btn, "field 'reverseBtn' and method 'onClick'");
    target.reverseBtn = finder.castView(view, R.id.reverse_btn, "field 'reverseBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Print is wired the same way and passes its own view into the shared onClick.
    view = finder.findRequiredView(source, R.id.print_btn, "field 'printBtn' and method 'onClick'");
    target.printBtn = finder.castView(view, R.id.print_btn, "field 'printBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Lookup order does not matter, since each id is searched independently in the same source.
    view = finder.findRequiredView(source, R.id.car_info_ll, "field 'carInfoLl'");
    target.carInfoLl = finder.castView(view, R.id.car_info_ll, "field 'carInfoLl'");
    view = finder.findRequiredView(source, R.id.refund_dv, "field 'refundDv'");
    target.refundDv = finder.castView(view, R.id.refund_dv, "field 'refundDv'");
    view = finder.findRequiredView(source, R.id.refund_qty_tv, "field 'refundQtyTv'");
    target.refundQtyTv = finder.castView(view, R.id.refund_qty_tv, "field 'refundQtyTv'");
    view = finder.findRequiredView(source, R.id.refund_payment_tv, "field 'refundPaymentTv'");
    target.refundPaymentTv = finder.castView(view, R.id.refund_payment_tv, "field 'refundPaymentTv'");
    view = finder.findRequiredView(source, R.id.refund_amount_tv, "field 'refundAmountTv'");
    target.refundAmountTv = finder.castView(view, R.id.refund_amount_tv, "field 'refundAmountTv'");
    view = finder.findRequiredView(source, R.id.refund_ll, "field 'refundLl'");
    target.refundLl = finder.castView(view, R.id.refund_ll, "field 'refundLl'");
    view = finder.findRequiredView(source, R.id.pay_ll, "field 'payLl'");
    target.payLl = finder.castView(view, R.id.pay_ll, "field 'payLl'");
    view = finder.findRequiredView(source, R.id.deliver_fee_ll, "field 'deliverFeeLl'");
    target.deliverFeeLl = finder.castView(view, R.id.deliver_fee_ll, "field 'deliverFeeLl'");
    // Tax, service, shipping, surcharge and tipping each bind as a pair, a container ending in Ll
    // and a text ending in Tv, looked up separately.
    view = finder.findRequiredView(source, R.id.tax_fee_ll, "field 'taxFeeLl'");
    target.taxFeeLl = finder.castView(view, R.id.tax_fee_ll, "field 'taxFeeLl'");
    view = finder.findRequiredView(source, R.id.tax_fee_tv, "field 'taxFeeTv'");
    target.taxFeeTv = finder.castView(view, R.id.tax_fee_tv, "field 'taxFeeTv'");
    view = finder.findRequiredView(source, R.id.service_fee_ll, "field 'serviceFeeLl'");
    target.serviceFeeLl = finder.castView(view, R.id.service_fee_ll, "field 'serviceFeeLl'");
    view = finder.findRequiredView(source, R.id.service_fee_tv, "field 'serviceFeeTv'");
    target.serviceFeeTv = finder.castView(view, R.id.service_fee_tv, "field 'serviceFeeTv'");
    view = finder.findRequiredView(source, R.id.discount_ll, "field 'discountLl'");
    target.discountLl = finder.castView(view, R.id.discount_ll, "field 'discountLl'");
    // Query is the fourth and last button wired to onClick.
    view = finder.findRequiredView(source, R.id.query_btn, "field 'queryBtn' and method 'onClick'");
    target.queryBtn = finder.castView(view, R.id.query_btn, "field 'queryBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.real_take_text, "field 'realTakeText'");
    target.realTakeText = finder.castView(view, R.id.real_take_text, "field 'realTakeText'");
    view = finder.findRequiredView(source, R.id.shipping_fee_ll, "field 'shippingFeeLl'");
    target.shippingFeeLl = finder.castView(view, R.id.shipping_fee_ll, "field 'shippingFeeLl'");
    view = finder.findRequiredView(source, R.id.shipping_fee_tv, "field 'shippingFeeTv'");
    target.shippingFeeTv = finder.castView(view, R.id.shipping_fee_tv, "field 'shippingFeeTv'");
    view = finder.findRequiredView(source, R.id.surcharge_ll, "field 'surchargeLl'");
    target.surchargeLl = finder.castView(view, R.id.surcharge_ll, "field 'surchargeLl'");
    view = finder.findRequiredView(source, R.id.surcharge_tv, "field 'surchargeTv'");
    target.surchargeTv = finder.castView(view, R.id.surcharge_tv, "field 'surchargeTv'");
    view = finder.findRequiredView(source, R.id.tipping_ll, "field 'tippingLl'");
    target.tippingLl = finder.castView(view, R.id.tipping_ll, "field 'tippingLl'");
    view = finder.findRequiredView(source, R.id.tipping_tv, "field 'tippingTv'");
    target.tippingTv = finder.castView(view, R.id.tipping_tv, "field 'tippingTv'");
  }

  /**
   * Drops the target's references to its views, so the screen no longer reaches them after
   * unbinding.
   */
  @Override
  public void unbind(T target) {
    // Only fields are cleared: the listeners set on the four buttons stay on those views, and each
    // listener still holds the target.
    target.leftIv = null;
    target.titleTv = null;
    target.rightTv = null;
    target.tableTv = null;
    target.tableLl = null;
    target.customerTv = null;
    target.customerLl = null;
    target.remarkTv = null;
    target.remarkLl = null;
    target.historyOrderEls = null;
    target.qtyTv = null;
    target.amountTv = null;
    target.deliverFeeTv = null;
    target.discountTv = null;
    target.payAmountTv = null;
    target.paymentsLs = null;
    target.realTakeTv = null;
    target.subtotalLl = null;
    target.dataLs = null;
    // Button fields are nulled like the rest, so reading one after unbind gives null.
    target.refundBtn = null;
    target.reverseBtn = null;
    target.printBtn = null;
    target.carInfoLl = null;
    target.refundDv = null;
    target.refundQtyTv = null;
    target.refundPaymentTv = null;
    target.refundAmountTv = null;
    target.refundLl = null;
    target.payLl = null;
    target.deliverFeeLl = null;
    target.taxFeeLl = null;
    target.taxFeeTv = null;
    target.serviceFeeLl = null;
    target.serviceFeeTv = null;
    target.discountLl = null;
    target.queryBtn = null;
    target.realTakeText = null;
    target.shippingFeeLl = null;
    target.shippingFeeTv = null;
    target.surchargeLl = null;
    target.surchargeTv = null;
    target.tippingLl = null;
    // A field added to bind needs its own line here too, or it keeps its view after unbinding.
    target.tippingTv = null;
  }
}
