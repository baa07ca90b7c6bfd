/*
 * Binds the discard list screen's views to the matching fields of the activity by resource ID,
 * using ButterKnife's Finder on the given source. Each lookup uses findRequiredView, so a layout
 * without one of these IDs fails during bind with a message naming the field. The keyword text
 * view and the submit button also get debounced click listeners, and both send the click to the
 * activity's single onClick, which tells them apart by view ID. unbind releases the views again by
 * clearing the same fields.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class DiscardProductListActivity$$ViewBinder<T extends DiscardProductListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.keyword_tv, "field 'keywordTv' and method 'onClick'");
    target.keywordTv = finder.castView(view, R.id.keyword_tv, "field 'keywordTv'");
    // Debouncing drops repeated taps that arrive close together, so a quick double tap on the
    // keyword view starts CodeSearchActivity only once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv'");
    target.clearIv = finder.castView(view, R.id.clear_iv, "field 'clearIv'");
    view = finder.findRequiredView(source, R.id.discard_list_view, "field 'discardListView'");
    target.discardListView = finder.castView(view, R.id.discard_list_view, "field 'discardListView'");
    view = finder.findRequiredView(source, R.id.discard_type_quantity_tv, "field 'discardTypeQuantityTv'");
    target.discardTypeQuantityTv = finder.castView(view, R.id.discard_type_quantity_tv, "field 'discardTypeQuantityTv'");
    view = finder.findRequiredView(source, R.id.discard_quantity_tv, "field 'discardQuantityTv'");
    target.discardQuantityTv = finder.castView(view, R.id.discard_quantity_tv, "field 'discardQuantityTv'");
    view = finder.findRequiredView(source, R.id.discard_amount_tv, "field 'discardAmountTv'");
    target.discardAmountTv = finder.castView(view, R.id.discard_amount_tv, "field 'discardAmountTv'");
    view = finder.findRequiredView(source, R.id.discard_list_btn, "field 'discardListBtn' and method 'onClick'");
    target.discardListBtn = finder.castView(view, R.id.discard_list_btn, "field 'discardListBtn'");
    // The same forwarding on the submit button keeps a double tap from opening two confirm dialogs
    // or two remark screens.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.discard_bottom_ll, "field 'discardBottomLl'");
    target.discardBottomLl = finder.castView(view, R.id.discard_bottom_ll, "field 'discardBottomLl'");
  }

  /**
   * Clears exactly the eight fields set in bind, so the activity keeps no references to the old
   * view tree.
   */
  @Override public void unbind(T target) {
    target.keywordTv = null;
    target.clearIv = null;
    target.discardListView = null;
    target.discardTypeQuantityTv = null;
    target.discardQuantityTv = null;
    target.discardAmountTv = null;
    target.discardListBtn = null;
    target.discardBottomLl = null;
  }
}
