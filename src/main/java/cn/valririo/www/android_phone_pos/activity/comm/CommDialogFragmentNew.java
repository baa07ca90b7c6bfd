/*
 * Builds a message dialog from a message stored in the fragment arguments and from options that
 * callers set in plain fields before the dialog is created. onCreateDialog reads both, inflates
 * the new-style layout and wires three click paths. Each path dismisses first and then, if a
 * listener is set, calls two listener methods in turn. The options live in fields, not in the
 * arguments bundle, so they are read only when the dialog is built and are not restored when the
 * system recreates the fragment; only the message survives that.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 提示框（新样式）：消息、可选的勾选项、取消 / 确定两个按钮或一个按钮。
 * <p>
 * Confirm (or the single button) reports {@code onOpenSettings(data)} / {@code onResult(data)}
 * with the check box state under "cbChecked"; cancel and back report {@code onCancel2()} /
 * {@code onCancelled()}; the close button {@code onQuit()} / {@code onOpened()}.
 */
public class CommDialogFragmentNew extends BaseDialogFragment {

    private static final String ARG_MSG = "msg";

    private String confirmText;
    private String cancelText;
    private String singleButtonText;
    private String checkboxText;
    private boolean checkboxChecked;
    private boolean singleButton;
    private boolean cancelEnabled = true;
    /**
     * 0 means no color resource was given, and the layout's own text color is kept.
     */
    private int messageColorRes;

    public static CommDialogFragmentNew newInstance(String msg) {
        CommDialogFragmentNew dialog = new CommDialogFragmentNew();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_MSG, msg);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static CommDialogFragmentNew withMessage(String msg) {
        return newInstance(msg);
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
    }

    public void setOneButton(boolean oneButton) {
        setSingleButton(oneButton);
    }

    public void setSingleButtonText(String text) {
        this.singleButtonText = text;
    }

    /** A non-empty text shows the check box. */
    public void setCheckboxText(String text) {
        this.checkboxText = text;
    }

    public void setCheckboxChecked(boolean checked) {
        this.checkboxChecked = checked;
    }

    public void setMessageColor(@ColorRes int colorRes) {
        this.messageColorRes = colorRes;
    }

    /** false disables the cancel button and the back key. */
    public void setCancelEnabled(boolean enabled) {
        this.cancelEnabled = enabled;
    }

    /**
     * Casts to BaseActivity, so passing any other Activity throws ClassCastException before
     * anything is shown.
     */
    public void show(Activity activity) {
        show((BaseActivity) activity);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_comm_new, null, false);
        TextView msgTv = view.findViewById(R.id.msg_tv);
        final CheckBox checkCb = view.findViewById(R.id.check_cb);
        Button cancelBtn = view.findViewById(R.id.cancel_btn);
        Button okBtn = view.findViewById(R.id.ok_btn);
        Button singleBtn = view.findViewById(R.id.single_btn);

        Bundle args = getArguments();
        // Without arguments the message view gets null and shows empty.
        msgTv.setText(args == null ? null : args.getString(ARG_MSG));
        if (messageColorRes != 0) {
            msgTv.setTextColor(getResources().getColor(messageColorRes));
        }
        if (TextUtils.isEmpty(checkboxText)) {
            checkCb.setVisibility(View.GONE);
        } else {
            checkCb.setText(checkboxText);
            checkCb.setChecked(checkboxChecked);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelBtn.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            okBtn.setText(confirmText);
        }
        // The single button prefers its own text and falls back to the confirm text; if both are
        // empty it keeps the layout's text. Example: singleButtonText null and confirmText "OK"
        // give "OK".
        String single = !TextUtils.isEmpty(singleButtonText) ? singleButtonText : confirmText;
        if (!TextUtils.isEmpty(single)) {
            singleBtn.setText(single);
        }
        // Only the enabled state changes; the cancel button stays visible in the two-button row
        // even when cancel is off.
        cancelBtn.setEnabled(cancelEnabled);
        // Exactly one of the two-button row and the single button is visible, chosen by the same
        // flag.
        view.findViewById(R.id.double_btn_ll).setVisibility(singleButton ? View.GONE : View.VISIBLE);
        singleBtn.setVisibility(singleButton ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing with state loss allowed means a click that arrives after the activity
                // saved its state still closes the dialog without throwing; the listener then gets
                // onQuit followed by onOpened.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onQuit();
                    listener.onOpened();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onCancel2();
                    listener.onCancelled();
                }
            }
        });
        View.OnClickListener confirm = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    Intent data = new Intent();
                    // True only when the check box is shown and ticked; a hidden box (empty
                    // checkboxText) gives false even if setCheckboxChecked(true) was called.
                    data.putExtra("cbChecked", checkCb.getVisibility() == View.VISIBLE && checkCb.isChecked());
                    listener.onOpenSettings(data);
                    listener.onResult(data);
                }
            }
        };
        // The ok button and the single button share one handler, so both report the same data in
        // the same order.
        okBtn.setOnClickListener(confirm);
        singleBtn.setOnClickListener(confirm);

        dialog.setContentView(view);
        // Sets both the fragment's flag and the dialog's own flag; with cancelEnabled false
        // neither the back key nor a touch outside cancels the dialog.
        setCancelable(cancelEnabled);
        dialog.setCancelable(cancelEnabled);
        return dialog;
    }
}
