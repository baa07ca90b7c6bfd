/*
 * Builds the checkout number pad and turns each key press into an InputEvent posted on the shared
 * bus, carrying the key as its text. The layout's add, subtract and close keys are hidden, and the
 * OK key can be relabelled with the text given to newInstance. enableInput and disableInput flip
 * one flag that both greys the keys and drops any press that still arrives. The flag may be set
 * before the view exists, because onCreateView applies it at the end.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;

/**
 * 结账数字键盘（checkout_keyboard 布局）。Each key is posted on the bus as an InputEvent of type
 * {@link InputEvent#TYPE_DF_KEYBOARD} whose data is the key: "0".."9", "00", ".", "DEL",
 * "ALL_DEL" (long press on delete) and "OK"; the screen holding the keyboard handles them in
 * onKeyboardEvent. The OK key's text can be given with {@link #newInstance(String)}.
 */
public class CheckoutKeyboardFragment extends BaseFragment {

    private static final String ARG_OK_TEXT = "okText";

    /**
     * Ordered so that each index is its digit, which the loop in onCreateView uses as the key
     * text.
     */
    private static final int[] DIGIT_IDS = {
        R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4,
        R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9
    };

    private View rootView;
    private boolean inputEnabled = true;

    public static CheckoutKeyboardFragment newInstance(String okText) {
        CheckoutKeyboardFragment fragment = new CheckoutKeyboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_OK_TEXT, okText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.checkout_keyboard, container, false);

        for (int i = 0; i < DIGIT_IDS.length; i++) {
            bindKey(DIGIT_IDS[i], String.valueOf(i));
        }
        bindKey(R.id.num_00, "00");
        bindKey(R.id.num_dot, ".");
        bindKey(R.id.num_del, "DEL");
        bindKey(R.id.ok_btn, "OK");
        // Returning true from the long press consumes it, so letting go does not also post a
        // single "DEL".
        View delBtn = rootView.findViewById(R.id.num_del);
        if (delBtn != null) {
            delBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    post("ALL_DEL");
                    return true;
                }
            });
        }
        // These keys are never bound, so besides being hidden they post nothing.
        hide(R.id.num_add);
        hide(R.id.num_sub);
        hide(R.id.dv_add);
        hide(R.id.dv_sub);
        hide(R.id.num_close);

        Bundle args = getArguments();
        String okText = args == null ? null : args.getString(ARG_OK_TEXT);
        View okBtn = rootView.findViewById(R.id.ok_btn);
        // An empty or missing text keeps the layout's own label, and the cast is made only when
        // the view is a Button.
        if (!TextUtils.isEmpty(okText) && okBtn instanceof Button) {
            ((Button) okBtn).setText(okText);
        }
        applyEnabled();
        return rootView;
    }

    private void bindKey(int id, final String key) {
        View view = rootView.findViewById(id);
        // Ids missing from the layout are skipped, so the pad still works with a layout that lacks
        // some keys.
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(key);
            }
        });
    }

    private void hide(int id) {
        View view = rootView.findViewById(id);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void post(String key) {
        // Presses on a disabled pad are dropped, the long press included.
        if (!inputEnabled) {
            return;
        }
        InputEvent event = new InputEvent();
        event.setType(InputEvent.TYPE_DF_KEYBOARD);
        event.setData(key);
        BusProvider.getInstance().post(event);
    }

    /** Keys work again (after a payment step that blocked them). */
    public void enableInput() {
        inputEnabled = true;
        applyEnabled();
    }

    /** Keys are greyed out and ignored, e.g. while an online payment is pending. */
    public void disableInput() {
        inputEnabled = false;
        applyEnabled();
    }

    private void applyEnabled() {
        // Before onCreateView there are no views to update, so the flag is kept and applied once
        // the view is built.
        if (rootView == null) {
            return;
        }
        // The keys bound in onCreateView are greyed, and the hidden keys are left alone.
        for (int id : DIGIT_IDS) {
            setEnabled(id);
        }
        setEnabled(R.id.num_00);
        setEnabled(R.id.num_dot);
        setEnabled(R.id.num_del);
        setEnabled(R.id.ok_btn);
    }

    private void setEnabled(int id) {
        View view = rootView.findViewById(id);
        if (view != null) {
            view.setEnabled(inputEnabled);
        }
    }
}
