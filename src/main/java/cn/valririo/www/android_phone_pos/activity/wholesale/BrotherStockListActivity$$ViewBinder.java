/*
 * Wires the stock list screen's views to its fields: bind looks each id up in source, casts it to
 * the field's widget type and stores it on the target, and unbind clears the same five fields so
 * the views are no longer held. Every lookup is required, so bind must run after the layout
 * holding all five ids has been set.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class BrotherStockListActivity$$ViewBinder<T extends BrotherStockListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = (TextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
    // The description names both the field and the click handler, and is what appears in the error
    // raised when the close button id is absent.
    view = (View) finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onViewClicked'");
    target.closeIb = (ImageButton) finder.castView(view, R.id.close_ib, "field 'closeIb'");
    // The debouncing listener drops taps that arrive in quick succession, so a double tap calls
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.store_ls, "field 'storeLs'");
    target.storeLs = (ListView) finder.castView(view, R.id.store_ls, "field 'storeLs'");
    view = (View) finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
    target.keywordEt = (EditText) finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
    view = (View) finder.findRequiredView(source, R.id.search_ll, "field 'searchLl'");
    target.searchLl = (LinearLayout) finder.castView(view, R.id.search_ll, "field 'searchLl'");
  }

  @Override
  public void unbind(T target) {
    target.titleTv = null;
    target.closeIb = null;
    target.storeLs = null;
    target.keywordEt = null;
    target.searchLl = null;
  }
}
