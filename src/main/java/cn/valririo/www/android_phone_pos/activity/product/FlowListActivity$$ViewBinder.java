/*
 * Binds the flow list screen's views to the activity's package-visible fields by id and wires two
 * click handlers, then clears those fields on unbind. The activity's onCreate triggers bind
 * through ButterKnife.bind, so the fields are null before that call and again after unbind. Both
 * handlers go through ButterKnife's debouncing listener, which ignores further taps until it
 * re-enables itself, before reaching onViewClicked or onClick.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class FlowListActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.FlowListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup reuses the one local view, and the description string appears only in the error
    // raised when the id is missing from the layout or the cast widget type does not match.
    view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
    target.productLs = (ListView) finder.castView(view, R.id.product_ls, "field 'productLs'");
    view = finder.findRequiredView(source, R.id.null_tv, "field 'nullTv'");
    target.nullTv = (TextView) finder.castView(view, R.id.null_tv, "field 'nullTv'");
    view = finder.findRequiredView(source, R.id.null_ll, "field 'nullLl'");
    target.nullLl = (LinearLayout) finder.castView(view, R.id.null_ll, "field 'nullLl'");
    view = finder.findRequiredView(source, R.id.discard_type_quantity_tv, "field 'discardTypeQuantityTv'");
    target.discardTypeQuantityTv = (TextView) finder.castView(view, R.id.discard_type_quantity_tv, "field 'discardTypeQuantityTv'");
    view = finder.findRequiredView(source, R.id.discard_quantity_tv, "field 'discardQuantityTv'");
    target.discardQuantityTv = (TextView) finder.castView(view, R.id.discard_quantity_tv, "field 'discardQuantityTv'");
    view = finder.findRequiredView(source, R.id.discard_amount_tv, "field 'discardAmountTv'");
    target.discardAmountTv = (TextView) finder.castView(view, R.id.discard_amount_tv, "field 'discardAmountTv'");
    // The view found here is reused below, so the click listener goes on the discard button itself
    // and calls onViewClicked.
    view = finder.findRequiredView(source, R.id.discard_list_btn, "field 'discardListBtn' and method 'onViewClicked'");
    target.discardListBtn = (Button) finder.castView(view, R.id.discard_list_btn, "field 'discardListBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_search, "field 'llSearch' and method 'onClick'");
    target.llSearch = (LinearLayout) finder.castView(view, R.id.ll_search, "field 'llSearch'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClick(v);
        }
      });
  }

  /**
   * Nulls every field that bind assigned so the activity no longer holds these views; the click
   * listeners set in bind are not removed here.
   */
  @Override public void unbind(T target) {
    target.productLs = null;
    target.nullTv = null;
    target.nullLl = null;
    target.discardTypeQuantityTv = null;
    target.discardQuantityTv = null;
    target.discardAmountTv = null;
    target.discardListBtn = null;
    target.llSearch = null;
  }
}
