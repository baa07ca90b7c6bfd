/*
 * Binds PopupDatePickerActivity's title, close button and both pickers by id to its fields, routes
 * clicks on the close button to the activity's onClick, and clears the fields again in unbind.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class PopupDatePickerActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.comm.PopupDatePickerActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    // The debounced listener forwards clicks to target.onClick, which picks the action by view id.
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View clicked
      ) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.date_picker, "field 'datePicker'");
    target.datePicker = finder.castView(view, R.id.date_picker, "field 'datePicker'");
    view = finder.findRequiredView(source, R.id.time_picker, "field 'timePicker'");
    target.timePicker = finder.castView(view, R.id.time_picker, "field 'timePicker'");
  }

  /**
   * Nulls every bound field so the activity no longer holds the views after unbind.
   */
  @Override
  public void unbind(T target) {
    target.titleTv = null;
    target.closeIb = null;
    target.datePicker = null;
    target.timePicker = null;
  }
}
