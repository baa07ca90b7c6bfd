/*
 * Shows a one-field input dialog whose title, subtitle, hint, starting text and keyboard type come
 * from the arguments set by the static factories. Save rejects empty text, then runs the optional
 * InputValidator, and only then dismisses and hands the text to listener.onOpenSettings under the
 * "msg" extra. The Cancel button, the Escape key and a system cancel each end in
 * listener.onCancel2. The Enter key and the IME Done action both go through saveBtn.performClick,
 * so they pass the same checks. An InputEvent of type 0 can replace the field's text, which relies
 * on onCreateDialog having already assigned contentEditText.
 */
package cn.valririo.www.android_phone_pos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.otto.InputEvent;
import app.util.DeviceUtil;

import com.squareup.otto.Subscribe;

/**
 * 输入弹窗
 */
public class InputDialogFragment extends BaseDialogFragment {

    private EditText contentEditText;

    /**
     * Read only when Save runs, so it may be set any time before the user confirms.
     */
    public void setInputValidator(InputValidator inputValidator) {
        this.inputValidator = inputValidator;
    }

    private InputValidator inputValidator;

    /**
     * A system cancel, such as a touch outside the dialog, notifies the listener the same way the
     * Cancel button does.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancel2();
        }

        super.onCancel(dialog);
    }

    /**
     * Sets no "msg" and no "inputType", so the field starts empty with the reminder as its hint
     * and takes plain text.
     */
    public static InputDialogFragment newInstanceWithReminder(String title, String reminder) {
        InputDialogFragment dialog = new InputDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("reminder", reminder);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The msg becomes the starting text with the cursor at its end. With no "reminder" the hint is
     * null.
     */
    public static InputDialogFragment newInstanceWithMsg(String title, String msg, int type) {
        InputDialogFragment dialog = new InputDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        args.putInt("inputType", type);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Like newInstanceWithMsg, plus a subtitle line that is made visible only when it is
     * non-empty.
     */
    public static InputDialogFragment newInstanceWithSubTitle(String title, String subTitle, String msg, int type) {
        InputDialogFragment dialog = new InputDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("subTitle", subTitle);
        args.putString("msg", msg);
        args.putInt("inputType", type);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * No "inputType" is stored, so getInt returns 0 and the field takes plain text.
     */
    public static InputDialogFragment newInstanceWithSubTitleAndReminder(String title, String reminder, String subTitle) {
        InputDialogFragment dialog = new InputDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("subTitle", subTitle);
        args.putString("reminder", reminder);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The subTitleColor is passed to AndroidUtil.getColor. A value of 0 leaves the layout's own
     * color.
     */
    public static InputDialogFragment newInstanceWithSubTitleColor(String title, String reminder, String subTitle, int subTitleColor, int type) {
        InputDialogFragment dialog = new InputDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("subTitle", subTitle);
        args.putInt("subTitleColor", subTitleColor);
        args.putString("reminder", reminder);
        args.putInt("inputType", type);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        registerBus();
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Shifts the window 100dp vertically. ALWAYS_VISIBLE asks for the soft keyboard as soon as
        // the window has focus.
        lp.y = AndroidUtil.dp2px(100);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        String title = getArguments().getString("title");
        String subTitle = getArguments().getString("subTitle");
        String msg = getArguments().getString("msg");
        String reminder = getArguments().getString("reminder");
        // getInt returns 0 for keys the chosen factory did not store, and 0 means "no color" and
        // "plain text" below.
        int subTitleColor = getArguments().getInt("subTitleColor");
        int inputType = getArguments().getInt("inputType");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.wholesale_dialog_input, null, false);
        TextView titleTv = (TextView) view.findViewById(R.id.titleTv);
        TextView subTitleTv = (TextView) view.findViewById(R.id.subTitleTv);
        contentEditText = (EditText) view.findViewById(R.id.contentEt);
        final Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        final Button saveBtn = (Button) view.findViewById(R.id.saveBtn);

        titleTv.setText(title);
        if (!TextUtils.isEmpty(subTitle)) {
            subTitleTv.setVisibility(View.VISIBLE);
            subTitleTv.setText(subTitle);
        }

        // Zero is the "not given" value, so a real color argument must be non-zero to take effect.
        if (subTitleColor != 0) {
            subTitleTv.setTextColor(AndroidUtil.getColor(subTitleColor));
        }
        contentEditText.setHint(reminder);
        if (!TextUtils.isEmpty(msg)) {
            contentEditText.setText(msg);
            // Places the cursor after the prefilled text so typing appends to it.
            contentEditText.setSelection(contentEditText.length());
        }

        // Only 0 (text) and 1 (signed integer) are mapped. For example, 2 leaves whatever input
        // type the layout declares.
        if (inputType == 0) {
            contentEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (inputType == 1) {
            contentEditText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtil.hideKeyboard(cancelBtn);

                dismiss();
                if (listener != null) {
                    listener.onCancel2();
                }
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = contentEditText.getText().toString();
                // Empty input keeps the dialog open with a message. A validator returning false
                // also keeps it open, but this code shows nothing in that case.
                if (TextUtils.isEmpty(input)) {
                    showResourceMessage(R.string.error_input_first);
                    return;
                } else {
                    if (inputValidator != null) {
                        if (!inputValidator.validate(input)) {
                            return;
                        }
                    }
                }

                // The keyboard is hidden before dismissing, while the button is still attached to
                // the window.
                DeviceUtil.hideKeyboard(saveBtn);

                dismiss();
                // The result travels in an Intent extra named "msg", the same key used for the
                // starting text.
                if (listener != null) {
                    Intent data = new Intent();
                    data.putExtra("msg", input);
                    listener.onOpenSettings(data);
                }
            }
        });

        dialog.setContentView(view);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is acted on, so one key press triggers one save or cancel. The
                // matching ACTION_UP falls through to false.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        saveBtn.performClick();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                        DeviceUtil.hideKeyboard(cancelBtn);
                        dismiss();
                        if (listener != null) {
                            listener.onCancel2();
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }

                return false;
            }
        });

        contentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME Done action is handled exactly like tapping Save.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveBtn.performClick();
                    return true;
                }

                return false;
            }
        });

        return dialog;
    }

    /**
     * Returning false vetoes the save and leaves the dialog open with the text unchanged.
     */
    public interface InputValidator {
        boolean validate(String input);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, fixing the width to the wholesale_dialog_width dimension while the
        // height follows the content.
        getDialog().getWindow().setLayout(AndroidUtil.getDimen(R.dimen.wholesale_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Subscribe
    public void onInputEvent(InputEvent event) {
        // Only type 0 events are used. Empty data is ignored so the current text is not wiped.
        if (event.getType() == 0) {
            String data = event.getData();

            if (!TextUtils.isEmpty(data)) {
                contentEditText.setText(data);
            }
        }
    }
}
