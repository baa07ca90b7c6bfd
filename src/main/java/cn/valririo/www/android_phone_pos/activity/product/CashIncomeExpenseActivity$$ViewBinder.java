/*
 * Connects the cash income/expense screen's layout to its activity. bind looks up each view by id
 * and stores it in the matching field of the target. It also routes clicks on seven views to the
 * activity's single onClick(View), which tells them apart by view id. unbind clears the stored
 * view fields so the activity no longer refers to them, but the click listeners set in bind stay
 * on the views. bind must run after the layout is in place, since every lookup is required.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import me.grantland.widget.AutofitTextView;

/**
 * Generic in T so that any subclass of the activity is bound with the same field assignments.
 */
public class CashIncomeExpenseActivity$$ViewBinder<T extends CashIncomeExpenseActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with an error naming the field when the id is absent from the
        // source, and castView checks the view's type, so a layout change that drops or retypes
        // one of these views surfaces here at bind time.
        target.leftIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = (AutofitTextView) finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'"), R.id.right_tv, "field 'rightTv'");
        // Each of these views is both a field and a click source, so it is looked up once and
        // reused. The view variable is reassigned for each later clickable view.
        View view = (View) finder.findRequiredView(source, R.id.expense_tv, "field 'expenseTv' and method 'onClick'");
        target.expenseTv = (TextView) finder.castView(view, R.id.expense_tv, "field 'expenseTv'");
        // DebouncingOnClickListener drops further clicks until the main thread runs its next
        // queued task, so a rapid double tap reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.expenseIndicator = (View) finder.findRequiredView(source, R.id.expense_indicator, "field 'expenseIndicator'");
        view = (View) finder.findRequiredView(source, R.id.income_tv, "field 'incomeTv' and method 'onClick'");
        target.incomeTv = (TextView) finder.castView(view, R.id.income_tv, "field 'incomeTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.incomeIndicator = (View) finder.findRequiredView(source, R.id.income_indicator, "field 'incomeIndicator'");
        view = (View) finder.findRequiredView(source, R.id.money_tv, "field 'moneyTv' and method 'onClick'");
        target.moneyTv = (TextView) finder.castView(view, R.id.money_tv, "field 'moneyTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.projectTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.project_tv, "field 'projectTv'"), R.id.project_tv, "field 'projectTv'");
        view = (View) finder.findRequiredView(source, R.id.project_arrow, "field 'projectArrow' and method 'onClick'");
        target.projectArrow = (ImageView) finder.castView(view, R.id.project_arrow, "field 'projectArrow'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.print_tv, "field 'printTv' and method 'onClick'");
        target.printTv = (TextView) finder.castView(view, R.id.print_tv, "field 'printTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv' and method 'onClick'");
        target.remarkTv = (EditText) finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.keyboardFl = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'"), R.id.keyboard_fl, "field 'keyboardFl'");
        // The commit button gets only a click handler and no field, so unbind has nothing to clear
        // for it.
        view = (View) finder.findRequiredView(source, R.id.commit_btn, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only fields are cleared here. Nothing detaches the listeners, so they keep holding the
        // target for as long as the views exist.
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.expenseTv = null;
        target.expenseIndicator = null;
        target.incomeTv = null;
        target.incomeIndicator = null;
        target.moneyTv = null;
        target.projectTv = null;
        target.projectArrow = null;
        target.printTv = null;
        target.remarkTv = null;
        target.keyboardFl = null;
    }
}
