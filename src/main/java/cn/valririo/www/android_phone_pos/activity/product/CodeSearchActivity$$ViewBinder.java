/*
 * Connects the search screen's views to the activity. bind looks up each required view by resource
 * id and casts it into the matching field of the target. It also attaches click handlers to the
 * clear icon and the system-keyboard row, and both forward to the target's onClick. unbind nulls
 * the same seven fields, so the activity stops holding view references.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class CodeSearchActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.CodeSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the id is absent from the layout,
    // so a renamed layout id breaks binding at startup.
    view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
    target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
    view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onClick'");
    target.clearIv = finder.castView(view, R.id.clear_iv, "field 'clearIv'");
    // The debouncing listener suppresses rapid repeat clicks. Both listeners call the same
    // onClick, which tells the two views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.system_keyboard_ll, "field 'systemKeyboardLl' and method 'onClick'");
    target.systemKeyboardLl = finder.castView(view, R.id.system_keyboard_ll, "field 'systemKeyboardLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
    target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
    view = finder.findRequiredView(source, R.id.top_hint_iv, "field 'topHintIv'");
    target.topHintIv = finder.castView(view, R.id.top_hint_iv, "field 'topHintIv'");
    view = finder.findRequiredView(source, R.id.bottom_hint_iv, "field 'bottomHintIv'");
    target.bottomHintIv = finder.castView(view, R.id.bottom_hint_iv, "field 'bottomHintIv'");
  }

  @Override
  public void unbind(T target) {
    target.keywordEt = null;
    target.clearIv = null;
    target.listView = null;
    target.systemKeyboardLl = null;
    target.keyboardFl = null;
    target.topHintIv = null;
    target.bottomHintIv = null;
  }
}
