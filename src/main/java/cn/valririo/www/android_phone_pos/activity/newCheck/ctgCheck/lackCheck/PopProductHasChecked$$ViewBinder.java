/*
 * Connects PopProductHasChecked's seven view fields to views by id, and sends clicks on ok_btn and
 * batch_no_tv to its onViewClicked. Each field's view is looked up with findRequiredView, which
 * fails with the quoted field and method description when the id is missing, and then cast to the
 * field type. unbind nulls the fields but leaves the click listeners on the views.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import deadline.statebutton.StateButton;

public class PopProductHasChecked$$ViewBinder<T extends PopProductHasChecked> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.barcodeTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'"), R.id.barcode_tv, "field 'barcodeTv'");
        target.nameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.categoryTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.category_tv, "field 'categoryTv'"), R.id.category_tv, "field 'categoryTv'");
        target.stockTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.stock_tv, "field 'stockTv'"), R.id.stock_tv, "field 'stockTv'");
        // One lookup serves both the okBtn field and its click listener. The cast to StateButton
        // means the layout must use that view type.
        View view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onViewClicked'");
        target.okBtn = (StateButton) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        // ButterKnife's debouncing listener drops further clicks that arrive in quick succession
        // after one is handled. This keeps a fast double tap on OK from acting twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.stockStrTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.stock_str_tv, "field 'stockStrTv'"), R.id.stock_str_tv, "field 'stockStrTv'");
        // The same local is reused. batch_no_tv is both a bound field and a click source, and it
        // reaches the same onViewClicked, which tells the two apart by view id.
        view = (View) finder.findRequiredView(source, R.id.batch_no_tv, "field 'batch_no_tv' and method 'onViewClicked'");
        target.batch_no_tv = (TextView) finder.castView(view, R.id.batch_no_tv, "field 'batch_no_tv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    /**
     * Only the fields are cleared. The listeners keep their reference to the activity for as long
     * as the views exist.
     */
    @Override
    public void unbind(T target) {
        target.barcodeTv = null;
        target.nameTv = null;
        target.categoryTv = null;
        target.stockTv = null;
        target.okBtn = null;
        target.stockStrTv = null;
        target.batch_no_tv = null;
    }
}
