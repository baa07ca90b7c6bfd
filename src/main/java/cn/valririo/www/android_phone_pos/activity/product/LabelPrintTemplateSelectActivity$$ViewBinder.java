/*
 * Binds the label template screen's views from its layout into the activity's fields and sends
 * clicks from four views to the activity's single onClick. Lookups use findRequiredView, so a
 * missing id makes ButterKnife throw while binding rather than leave a null field. unbind clears
 * the fields again so the activity stops holding the views.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import me.grantland.widget.AutofitTextView;

public class LabelPrintTemplateSelectActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.LabelPrintTemplateSelectActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = (ImageView) finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = (AutofitTextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.template_name_tv, "field 'templateNameTv'");
    target.templateNameTv = (TextView) finder.castView(view, R.id.template_name_tv, "field 'templateNameTv'");
    view = finder.findRequiredView(source, R.id.space_tv, "field 'spaceTv'");
    target.spaceTv = (TextView) finder.castView(view, R.id.space_tv, "field 'spaceTv'");
    // qty_ll is both stored in a field and given a listener, so its description names the field
    // and the method.
    view = finder.findRequiredView(source, R.id.qty_ll, "field 'qtyLl' and method 'onClick'");
    target.qtyLl = (LinearLayout) finder.castView(view, R.id.qty_ll, "field 'qtyLl'");
    // The debouncing listener ignores a click that arrives before the previous click has been
    // handled, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
    target.qtyTv = (TextView) finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
    view = finder.findRequiredView(source, R.id.qty_dv, "field 'qtyDv'");
    // qty_dv is kept as a plain View, so it needs no cast.
    target.qtyDv = view;
    // template_ll, space_ll and confirm_print_btn only get listeners and are never stored in
    // fields.
    view = finder.findRequiredView(source, R.id.template_ll, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.space_ll, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.confirm_print_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared here, and the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.templateNameTv = null;
    target.spaceTv = null;
    target.qtyLl = null;
    target.qtyTv = null;
    target.qtyDv = null;
  }
}
