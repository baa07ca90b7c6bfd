/*
 * Wires the category picker's views into its fields by resource id, sends taps on the close button
 * to the activity's onClick, and clears those fields again in unbind. Each lookup goes through
 * findRequiredView, whose quoted description names the field in the error raised when the layout
 * lacks that id.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class CustomerCategoryActivity$$ViewBinder<T extends CustomerCategoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    // DebouncingOnClickListener ignores further clicks until the current one has been dispatched,
    // so a rapid double tap on close calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
    target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
    view = finder.findRequiredView(source, R.id.search_ll, "field 'searchLl'");
    target.searchLl = finder.castView(view, R.id.search_ll, "field 'searchLl'");
    view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
    // dv is declared as a plain View, so it is assigned without a cast.
    target.dv = view;
    view = finder.findRequiredView(source, R.id.item_ls, "field 'itemLs'");
    target.itemLs = finder.castView(view, R.id.item_ls, "field 'itemLs'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every bound field releases the activity's references to the view tree once binding
    // ends.
    target.titleTv = null;
    target.closeIb = null;
    target.keywordEt = null;
    target.searchLl = null;
    target.dv = null;
    target.itemLs = null;
  }
}
