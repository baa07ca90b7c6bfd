/*
 * Binds the three views of CustomerTagEditActivity from its layout and wires its action button.
 * bind looks each id up with findRequiredView, casts it into the activity's package-visible fields
 * and attaches a click listener to action_tv; unbind clears the same fields so the activity no
 * longer holds the views.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.view.PredicateLayout;

public class CustomerTagEditActivity$$ViewBinder<T extends CustomerTagEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tag_rcv, "field 'tag_rcv'");
    target.tag_rcv = finder.castView(view, R.id.tag_rcv, "field 'tag_rcv'");
    view = finder.findRequiredView(source, R.id.action_tv, "field 'actionTv' and method 'onClick'");
    target.actionTv = finder.castView(view, R.id.action_tv, "field 'actionTv'");
    // The debouncing listener drops repeat clicks that arrive in quick succession, so a fast
    // double tap does not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.selected_tag_pl, "field 'selected_tag_pl'");
    target.selected_tag_pl = finder.castView(view, R.id.selected_tag_pl, "field 'selected_tag_pl'");
  }

  @Override
  public void unbind(T target) {
    target.tag_rcv = null;
    target.actionTv = null;
    target.selected_tag_pl = null;
  }
}
