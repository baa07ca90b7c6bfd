/*
 * Looks up the eight views of one child row in the handover list by ID inside the row view passed
 * as source, and stores them in ChildViewHolder. unbind sets the same eight fields back to null.
 * No click handlers are attached here. The holder's constructor calls this through
 * ButterKnife.bind before it puts the four third-pay text views into its list, so those fields
 * must be filled by this point.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class HandoverActivity$HandoverAdapter$ChildViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.loginout.HandoverActivity.HandoverAdapter.ChildViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required: if the row layout lacks any of these IDs, binding fails with the
    // quoted field name instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.data_tv, "field 'dataTv'");
    target.dataTv = finder.castView(view, R.id.data_tv, "field 'dataTv'");
    // This layout and the four text lines below hold the per-method breakdown of a row that has
    // sub-items; ChildViewHolder.bindData decides whether they are visible.
    view = finder.findRequiredView(source, R.id.third_pay_scan_layout, "field 'thirdPayScanLayout'");
    target.thirdPayScanLayout = finder.castView(view, R.id.third_pay_scan_layout, "field 'thirdPayScanLayout'");
    view = finder.findRequiredView(source, R.id.third_pay_tv1, "field 'thirdPayTv1'");
    target.thirdPayTv1 = finder.castView(view, R.id.third_pay_tv1, "field 'thirdPayTv1'");
    view = finder.findRequiredView(source, R.id.third_pay_tv2, "field 'thirdPayTv2'");
    target.thirdPayTv2 = finder.castView(view, R.id.third_pay_tv2, "field 'thirdPayTv2'");
    view = finder.findRequiredView(source, R.id.third_pay_tv3, "field 'thirdPayTv3'");
    target.thirdPayTv3 = finder.castView(view, R.id.third_pay_tv3, "field 'thirdPayTv3'");
    view = finder.findRequiredView(source, R.id.third_pay_tv4, "field 'thirdPayTv4'");
    target.thirdPayTv4 = finder.castView(view, R.id.third_pay_tv4, "field 'thirdPayTv4'");
  }

  @Override
  public void unbind(T target) {
    target.progress = null;
    target.nameTv = null;
    target.dataTv = null;
    target.thirdPayScanLayout = null;
    target.thirdPayTv1 = null;
    target.thirdPayTv2 = null;
    target.thirdPayTv3 = null;
    target.thirdPayTv4 = null;
  }
}
