/*
 * Wires WebOrderVerificationActivity's fields to the views of its inflated layout and routes
 * clicks back to it. bind looks up each id in source, casts the view to the field's type and
 * assigns it. The close button, the confirm text and the content layout each get a listener that
 * forwards to the single onViewClicked, which branches on the view id. unbind nulls every bound
 * field so the activity no longer holds its views after it is destroyed.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import me.grantland.widget.AutofitTextView;

public class WebOrderVerificationActivity$$ViewBinder<T extends WebOrderVerificationActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted description in its message when the id is
        // missing, and castView fails the same way when the view is of another type, so a layout
        // change shows up at bind time rather than as a later null.
        target.nameTv = (AutofitTextView) finder.castView((View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        View view = (View) finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onViewClicked'");
        target.closeIb = (ImageButton) finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // ButterKnife's debouncing listener drops a click that arrives while an earlier one is
        // still pending, so a quick double tap does not reach onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.orderDayseq = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.order_dayseq, "field 'orderDayseq'"), R.id.order_dayseq, "field 'orderDayseq'");
        target.orderTimeTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.order_time_tv, "field 'orderTimeTv'"), R.id.order_time_tv, "field 'orderTimeTv'");
        target.orderContentTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.order_content_tv, "field 'orderContentTv'"), R.id.order_content_tv, "field 'orderContentTv'");
        View view2 = (View) finder.findRequiredView(source, R.id.confirm_tv, "field 'confirmTv' and method 'onViewClicked'");
        target.confirmTv = (TextView) finder.castView(view2, R.id.confirm_tv, "field 'confirmTv'");
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View view3 = (View) finder.findRequiredView(source, R.id.content_rl, "field 'contentRl' and method 'onViewClicked'");
        target.contentRl = (RelativeLayout) finder.castView(view3, R.id.content_rl, "field 'contentRl'");
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.closeIb = null;
        target.orderDayseq = null;
        target.orderTimeTv = null;
        target.orderContentTv = null;
        target.confirmTv = null;
        target.contentRl = null;
    }
}
