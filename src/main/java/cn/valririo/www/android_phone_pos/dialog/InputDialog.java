/*
 * Shows a one-field text input dialog and reports the entered text to the listener inherited from
 * BaseDialogFragment. The static factories put title, subtitle, hint, starting text, subtitle
 * colour and input type into the arguments Bundle, and onCreateDialog reads them back to fill the
 * inflated layout. Save, the Enter key and the keyboard's Done action all run the save button's
 * click, which rejects empty text, consults the optional validator, dismisses and passes the text
 * as an Intent extra. The dialog also registers on an Otto bus so that an InputEvent of type 0 can
 * fill the field from elsewhere.
 */
package cn.valririo.www.android_phone_pos.dialog;

import android.app.Activity;
import android.app.Dialog;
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

import app.common.util.ViewUtil;
import app.util.DeviceUtil;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.otto.InputEvent;

public class InputDialog extends BaseDialogFragment {
    private EditText contentEt;
    /**
     * Optional extra check run only on non-empty text; when null, any non-empty text is accepted,
     * and when it returns false the dialog stays open with no message.
     */
    private InputValidator validator;
    private final static String DIALOG_TITLE = "title";
    private final static String DIALOG_SUB_TITLE = "subTitle";
    /**
     * This key carries two things: the field's starting text in the arguments and the entered text
     * in the result Intent extra.
     */
    private final static String DIALOG_MESSAGE = "msg";
    private final static String DIALOG_REMINDER = "reminder";
    private final static String DIALOG_SUB_TITLE_COLOR = "subTitleColor";
    private final static String DIALOG_INPUT_TYPE = "inputType";

    public interface InputValidator {
        boolean isValid(String input);
    }

    /** A title only: the input starts empty. */
    public static InputDialog newInstance(String title) {
        return newInstance(title, null);
    }

    /**
     * The reminder becomes the field's hint; with no input type stored, getInt yields 0 and the
     * field is plain text.
     */
    public static InputDialog newInstance(String title, String reminder) {
        InputDialog dialog = new InputDialog();
        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_TITLE, title);
        bundle.putString(DIALOG_REMINDER, reminder);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The second argument goes under the message key, so it is shown as editable starting text
     * with the cursor at its end, and no hint is set.
     */
    public static InputDialog newInstanceWithInputType(String title, String reminder, int inputType) {
        InputDialog dialog = new InputDialog();
        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_TITLE, title);
        bundle.putString(DIALOG_MESSAGE, reminder);
        bundle.putInt(DIALOG_INPUT_TYPE, inputType);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static InputDialog newInstanceWithSubtitle(String title, String reminder, String subTitle) {
        InputDialog dialog = new InputDialog();
        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_TITLE, title);
        bundle.putString(DIALOG_SUB_TITLE, subTitle);
        bundle.putString(DIALOG_REMINDER, reminder);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * As in newInstanceWithInputType, reminder is stored as starting text rather than hint.
     */
    public static InputDialog newInstanceWithSubtitleAndInput(String title, String subTitle, String reminder, int inputType) {
        InputDialog dialog = new InputDialog();
        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_TITLE, title);
        bundle.putString(DIALOG_SUB_TITLE, subTitle);
        bundle.putString(DIALOG_MESSAGE, reminder);
        bundle.putInt(DIALOG_INPUT_TYPE, inputType);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * A subTitleColor of 0 is treated as unset and leaves the layout's colour.
     */
    public static InputDialog newInstanceWithColor(String title, String reminder, String subTitle, int subTitleColor, int inputType) {
        InputDialog dialog = new InputDialog();
        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_TITLE, title);
        bundle.putString(DIALOG_SUB_TITLE, subTitle);
        bundle.putInt(DIALOG_SUB_TITLE_COLOR, subTitleColor);
        bundle.putString(DIALOG_REMINDER, reminder);
        bundle.putInt(DIALOG_INPUT_TYPE, inputType);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Fires when the dialog is cancelled by the framework, such as a touch outside; the listener
     * hears onCancelled before the base class handles the cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancelled();
        }
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The bus is joined before the view exists; contentEt is only assigned further down, and
        // onInputEvent relies on it.
        registerBus();

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        final WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Moves the window 100dp from its gravity position, and the soft input mode opens the
        // keyboard as soon as the dialog shows.
        layoutParams.y = ViewUtil.dipToPx(100);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        final String title = getArguments().getString(DIALOG_TITLE);
        final String subTitle = getArguments().getString(DIALOG_SUB_TITLE);
        String defaultValue = getArguments().getString(DIALOG_MESSAGE);
        String reminder = getArguments().getString(DIALOG_REMINDER);
        int subTitleColor = getArguments().getInt(DIALOG_SUB_TITLE_COLOR);
        int inputType = getArguments().getInt(DIALOG_INPUT_TYPE);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.wholesale_dialog_input, null, false);
        TextView textViewTitle = (TextView) view.findViewById(R.id.titleTv);
        TextView textViewSubTitle = (TextView) view.findViewById(R.id.subTitleTv);
        contentEt = (EditText) view.findViewById(R.id.contentEt);
        final Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        final Button saveBtn = (Button) view.findViewById(R.id.saveBtn);
        // confirmText is read only here, so setConfirmText must be called before the dialog is
        // created to take effect.
        if (confirmText != null) {
            saveBtn.setText(confirmText);
        }

        textViewTitle.setText(title);
        if (!TextUtils.isEmpty(subTitle)) {
            textViewSubTitle.setVisibility(View.VISIBLE);
            textViewSubTitle.setText(subTitle);
        }
        // The stored int is passed to ViewUtil.getColor2 and the result is applied only when
        // non-zero.
        if (subTitleColor != 0) {
            textViewSubTitle.setTextColor(ViewUtil.getColor2(subTitleColor));
        }

        contentEt.setHint(reminder);
        if (!TextUtils.isEmpty(defaultValue)) {
            contentEt.setText(defaultValue);
            contentEt.setSelection(contentEt.length());
        }
        // Type 0, also the default when no type was stored, gives plain text; 1 gives a number
        // that may be negative; any other value keeps the layout's input type.
        if (inputType == 0) {
            contentEt.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (inputType == 1) {
            contentEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtil.hideKeyboard(cancelBtn);

                // Dismissing by this button does not trigger onCancel, so the listener is notified
                // explicitly here.
                dismiss();
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text shows a resource message and keeps the dialog open; the validator is
                // consulted only after this check passes.
                String msg = contentEt.getText().toString();
                if (TextUtils.isEmpty(msg)) {
                    showResourceMessage(R.string.error_input_first);
                    return;
                }
                if (validator != null && !validator.isValid(msg)) {
                    return;
                }

                DeviceUtil.hideKeyboard(saveBtn);

                // The dialog is dismissed before the listener runs, and the result is sent only
                // when a listener is set.
                dismiss();
                if (listener != null) {
                    Intent intent = new Intent();
                    intent.putExtra(DIALOG_MESSAGE, msg);
                    listener.onResult(intent);
                }
            }
        });

        dialog.setContentView(view);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Only key-down events act, so each physical press is handled once.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Routing Enter through the save button keeps the empty check and
                        // validator in one place.
                        saveBtn.performClick();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                        // Escape closes without calling listener.onCancelled, unlike the cancel
                        // button.
                        DeviceUtil.hideKeyboard(cancelBtn);
                        dismiss();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Consuming Back on key-down keeps the press from reaching the dialog's
                        // default handling.
                        return true;
                    }
                }
                return false;
            }
        });

        contentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action saves the same way as Enter.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveBtn.performClick();
                    return true;
                }
                return false;
            }
        });

        return dialog;
    }

    @Subscribe
    public void onInputEvent(InputEvent event) {
        // Only type-0 events are used, and empty data leaves the current text as it is; the new
        // text replaces the field's text and the cursor position is not set.
        if (event.getType() == 0) {
            String data = event.getData();
            if (!TextUtils.isEmpty(data)) {
                contentEt.setText(data);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window width comes from a dimension resource and the height wraps the content,
        // applied on every resume.
        getDialog().getWindow().setLayout(ViewUtil.getDimensionPixelSize(R.dimen.wholesale_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setValidator(InputValidator validator) {
        this.validator = validator;
    }

    /** Text of the confirm (save) button in place of the layout's; set before the dialog shows. */
    private String confirmText;

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    /** A dialog whose title is the message. */
    public static InputDialog withMessage(String message) {
        return newInstance(message);
    }

    /** A dialog whose title is the string resource. */
    public static InputDialog withMessageRes(int messageResId) {
        // The resource is resolved through the application singleton instead of an Activity, so
        // this works before the fragment is attached.
        return newInstance(cn.valririo.www.app.ManagerApp.getInstance().getString(messageResId));
    }
}
