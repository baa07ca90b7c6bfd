/*
 * Shows a dialog built in code with a title, a single-line input and Cancel/OK buttons, and
 * reports to the inherited listener only when it is an ActionListener. OK and the scanner's Enter
 * both go through confirm, which ignores blank input. Cancel dismisses and reports onQuit. Each
 * path dismisses the dialog before it calls the listener.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;

/**
 * Scan dialog for the invoice buyer: the buyer's code is scanned (a keyboard-wedge scanner types it
 * into the field and ends with Enter) or typed in.
 * The listener (a BaseDialogFragment.ActionListener) gets onOpenSettings with the code under the
 * extra "value" on confirm, onQuit when the cashier skips the buyer, and onCancel2 on back.
 */
public class ScanHelper extends BaseDialogFragment {

    /**
     * Created in onCreateDialog and read by confirm, so confirm can only run once the dialog has
     * been built.
     */
    private EditText valueEditText;

    public static ScanHelper newInstance() {
        return new ScanHelper();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // 16 dp of padding, converted to pixels for the current screen.
        int pad = AndroidUtil.dpToPx(16);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);

        TextView titleTv = new TextView(getActivity());
        titleTv.setText("Scan buyer code");
        root.addView(titleTv);

        valueEditText = new EditText(getActivity());
        valueEditText.setSingleLine(true);
        // IME_ACTION_DONE makes the soft keyboard's action key confirm as well.
        valueEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        valueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The scanner ends its input with Enter; that confirms like the OK button.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Enter is matched only on ACTION_DOWN, so a scanner's key down and key up
                    // give one confirm instead of two. Returning true consumes the event.
                    confirm();
                    return true;
                }
                return false;
            }
        });
        root.addView(valueEditText);

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button skipBtn = new Button(getActivity());
        skipBtn.setText(android.R.string.cancel);
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports onQuit although nothing was entered; a listener that is not an
                // ActionListener gets no call, and the dialog just closes.
                dismiss();
                if (listener instanceof ActionListener) {
                    ((ActionListener) listener).onQuit();
                }
            }
        });
        Button okBtn = new Button(getActivity());
        okBtn.setText(android.R.string.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        buttons.addView(skipBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(okBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        dialog.setContentView(root);
        return dialog;
    }

    private void confirm() {
        // Trimmed, so input made only of spaces counts as empty.
        String value = valueEditText.getText().toString().trim();
        // Nothing scanned yet: the dialog stays open.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // The code goes to onOpenSettings already trimmed, under "value"; for example, typed text
        // " 123 " arrives as "123".
        dismiss();
        if (listener instanceof ActionListener) {
            Intent data = new Intent();
            data.putExtra("value", value);
            ((ActionListener) listener).onOpenSettings(data);
        }
    }
}
