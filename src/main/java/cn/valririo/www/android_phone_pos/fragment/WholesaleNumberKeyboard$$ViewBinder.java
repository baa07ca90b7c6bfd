/*
 * Connects the keyboard fragment's inflated layout to its fields and to its single click handler
 * through ButterKnife's binder contract. bind looks up each key by its resource id in the source
 * view. It casts the key into the matching field on the target and attaches a debouncing listener
 * that forwards every click to target.onClick, where the id decides the action. Thirteen keys are
 * both stored and wired, and the minus key is only wired. unbind clears those thirteen fields; the
 * fragment calls bind in onCreateView and unbind in onDestroyView.
 */
package cn.valririo.www.android_phone_pos.fragment;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * Generic over T, so the same binder serves the keyboard fragment or any subclass of it; the
 * fields it assigns directly must stay non-private for this to compile.
 */
public class WholesaleNumberKeyboard$$ViewBinder<T extends WholesaleNumberKeyboard> implements ButterKnife.ViewBinder<T> {
    /**
     * source is the inflated root view and finder resolves ids against it; every lookup is
     * required, so a layout lacking any of these ids makes binding fail with an error that quotes
     * the description string.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Reused for each lookup in turn; each block finishes wiring its view before the next
        // lookup overwrites the variable.
        View view;
        view = (View) finder.findRequiredView(source, R.id.num_1, "field 'num1' and method 'onClick'");
        // castView checks the found view against the field type, so the view with id num_1 must be
        // a Button in the layout.
        target.num1 = (Button) finder.castView(view, R.id.num_1, "field 'num1'");
        // The debouncing listener ignores a click that follows another too quickly, so a fast
        // double tap does not reach onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every key goes to the same handler, which tells keys apart by v.getId(), so
                // these ids and the case labels in onClick must match.
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_4, "field 'num4' and method 'onClick'");
        target.num4 =
                (Button) finder.castView(view, R.id.num_4, "field 'num4'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_7, "field 'num7' and method 'onClick'");
        target.num7 = (Button) finder.castView(view, R.id.num_7, "field 'num7'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_dot, "field 'numDot' and method 'onClick'");
        target.numDot = (Button) finder.castView(view, R.id.num_dot, "field 'numDot'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_2, "field 'num2' and method 'onClick'");
        target.num2 = (Button) finder.castView(view, R.id.num_2, "field 'num2'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_5, "field 'num5' and method 'onClick'");
        target.num5 = (Button) finder.castView(view, R.id.num_5, "field 'num5'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_8, "field 'num8' and method 'onClick'");
        target.num8 = (Button) finder.castView(view, R.id.num_8, "field 'num8'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_0, "field 'num0' and method 'onClick'");
        target.num0 = (Button) finder.castView(view, R.id.num_0, "field 'num0'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_3, "field 'num3' and method 'onClick'");
        target.num3 = (Button) finder.castView(view, R.id.num_3, "field 'num3'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_6, "field 'num6' and method 'onClick'");
        target.num6 = (Button) finder.castView(view, R.id.num_6, "field 'num6'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_9, "field 'num9' and method 'onClick'");
        target.num9 = (Button) finder.castView(view, R.id.num_9, "field 'num9'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_ok, "field 'numOk' and method 'onClick'");
        target.numOk = (Button) finder.castView(view, R.id.num_ok, "field 'numOk'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_del, "field 'numDel' and method 'onClick'");
        // The delete key is an AppCompatImageButton rather than a Button, so its cast differs from
        // the others; the fragment adds a long-click listener to this field after bind returns.
        target.numDel = (AppCompatImageButton) finder.castView(view, R.id.num_del, "field 'numDel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.num_sub, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            // Listener for the minus key, which is wired for clicks only and stored in no field,
            // so unbind has nothing to clear for it.
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Nulls exactly the thirteen fields assigned in bind, in the same order; click listeners set
     * in bind are not removed here.
     */
    @Override
    public void unbind(T target) {
        target.num1 = null;
        target.num4 = null;
        target.num7 = null;
        target.numDot = null;
        target.num2 = null;
        target.num5 = null;
        target.num8 = null;
        target.num0 = null;
        target.num3 = null;
        target.num6 = null;
        target.num9 = null;
        target.numOk = null;
        target.numDel = null;
    }
}
