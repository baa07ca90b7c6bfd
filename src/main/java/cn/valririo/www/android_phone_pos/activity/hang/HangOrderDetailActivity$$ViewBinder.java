/*
 * Binds the hang order detail screen's layout views into the activity's fields and connects four
 * action buttons to its onClick. bind finds each required view in source by id through the finder,
 * casts it to the field's type and assigns it. The delete, print, add and checkout buttons also
 * get a debouncing listener that forwards to target.onClick. unbind sets the same fields back to
 * null, so it pairs with an earlier bind on the same target.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.view.StaticExpandableListView;

import me.grantland.widget.AutofitTextView;

/**
 * T is bounded by HangOrderDetailActivity, so the binder can assign the activity's package-private
 * view fields directly from this package.
 */
public class HangOrderDetailActivity$$ViewBinder<T extends HangOrderDetailActivity> implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source)
  {
    target.leftIv = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'"));
    target.titleTv = ((AutofitTextView)finder.castView((View)finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'"));
    target.rightTv = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'"), R.id.right_tv, "field 'rightTv'"));
    target.tableTv = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.table_tv, "field 'tableTv'"), R.id.table_tv, "field 'tableTv'"));
    target.customerTv = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.customer_tv, "field 'customerTv'"), R.id.customer_tv, "field 'customerTv'"));
    target.orderList = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.order_list, "field 'orderList'"), R.id.order_list, "field 'orderList'"));
    target.amountTv = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'"), R.id.amount_tv, "field 'amountTv'"));
    target.deliverFeeTv = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.deliver_fee_tv, "field 'deliverFeeTv'"), R.id.deliver_fee_tv, "field 'deliverFeeTv'"));
    target.discountTv = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'"), R.id.discount_tv, "field 'discountTv'"));
    target.payAmountTv = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.pay_amount_tv, "field 'payAmountTv'"), R.id.pay_amount_tv, "field 'payAmountTv'"));
    target.subtotalLl = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.subtotal_ll, "field 'subtotalLl'"), R.id.subtotal_ll, "field 'subtotalLl'"));
    target.dataLs = ((ScrollView)finder.castView((View)finder.findRequiredView(source, R.id.data_ls, "field 'dataLs'"), R.id.data_ls, "field 'dataLs'"));
    // Each button is looked up once, and the same view is used both for the field and for the
    // click listener, so the description names both the field and the onClick method.
    View delView = (View)finder.findRequiredView(source, R.id.del_btn, "field 'delBtn' and method 'onClick'");
    target.delBtn = ((TextView)finder.castView(delView, R.id.del_btn, "field 'delBtn'"));
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap on
    // any of these four buttons reaches target.onClick only once; all four share the same onClick,
    // which switches on the view id.
    delView.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    View printView = (View)finder.findRequiredView(source, R.id.print_btn, "field 'printBtn' and method 'onClick'");
    target.printBtn = ((TextView)finder.castView(printView, R.id.print_btn, "field 'printBtn'"));
    printView.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    View hangView = (View)finder.findRequiredView(source, R.id.add_hang_btn, "field 'hangBtn' and method 'onClick'");
    target.hangBtn = ((TextView)finder.castView(hangView, R.id.add_hang_btn, "field 'hangBtn'"));
    hangView.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    View checkoutView = (View)finder.findRequiredView(source, R.id.checkout_btn, "field 'checkoutBtn' and method 'onClick'");
    target.checkoutBtn = ((TextView)finder.castView(checkoutView, R.id.checkout_btn, "field 'checkoutBtn'"));
    checkoutView.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    target.carInfoLl = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.car_info_ll, "field 'carInfoLl'"), R.id.car_info_ll, "field 'carInfoLl'"));
    target.tableLl = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.table_ll, "field 'tableLl'"), R.id.table_ll, "field 'tableLl'"));
    target.customerLl = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.customer_ll, "field 'customerLl'"), R.id.customer_ll, "field 'customerLl'"));
    target.remarkLl = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl'"), R.id.remark_ll, "field 'remarkLl'"));
    target.remarkTv = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'"), R.id.remark_tv, "field 'remarkTv'"));
    // The field hangOrderEls is bound to the view whose id is history_order_els; the field name
    // and the id differ.
    target.hangOrderEls = ((StaticExpandableListView)finder.castView((View)finder.findRequiredView(source, R.id.history_order_els, "field 'hangOrderEls'"), R.id.history_order_els, "field 'hangOrderEls'"));
    target.qtyTv = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'"), R.id.qty_tv, "field 'qtyTv'"));
    target.discountLl = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.discount_ll, "field 'discountLl'"), R.id.discount_ll, "field 'discountLl'"));
  }

  @Override
  public void unbind(T target)
  {
    target.leftIv = null;
    target.titleTv = null;
    target.rightTv = null;
    target.tableTv = null;
    target.customerTv = null;
    target.orderList = null;
    target.amountTv = null;
    target.deliverFeeTv = null;
    target.discountTv = null;
    target.payAmountTv = null;
    target.subtotalLl = null;
    target.dataLs = null;
    target.delBtn = null;
    target.printBtn = null;
    target.hangBtn = null;
    target.checkoutBtn = null;
    target.carInfoLl = null;
    target.tableLl = null;
    target.customerLl = null;
    target.remarkLl = null;
    target.remarkTv = null;
    target.hangOrderEls = null;
    target.qtyTv = null;
    target.discountLl = null;
  }
}
