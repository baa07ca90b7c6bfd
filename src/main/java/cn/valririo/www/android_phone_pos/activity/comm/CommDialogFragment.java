/*
 * Shows a message dialog with either a positive/negative button pair or a single confirm button,
 * plus an optional checkbox row. The message comes from fragment arguments set by the static
 * factories. The setters store fields that onCreateDialog reads once, so they only take effect
 * when called before the dialog is created. Results go through the inherited listener: the
 * positive button returns an Intent, confirm returns null, and the negative button or a cancel
 * calls onCancelled.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.ViewUtil;
import app.util.StringUtil;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.refactor.library.SmoothCheckBox;

public class CommDialogFragment extends BaseDialogFragment {
    public static CommDialogFragment newMessageDialog(String msg) {
        // The title comes from the app's hint string resource.
        String title = ManagerApp.getInstance().getString(R.string.hint);
        return newTitledDialog(title, msg);
    }

    public static CommDialogFragment newTitledDialog(String title, String msg) {
        CommDialogFragment dialog = new CommDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached on back press or outside touch, not on dismiss(), so onCancelled fires once per
        // cancel.
        if (listener != null) {
            listener.onCancelled();
        }
        super.onCancel(dialog);
    }

    private String positiveText;
    private String negativeText;
    private String checkMessage;
    private boolean checked;
    /**
     * Defaults to the two-button layout.
     */
    private boolean singleButtonMode = false;
    private boolean cancelable = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // The dialog sits 200dp below the top of the window, centred horizontally.
        lp.y = ViewUtil.dipToPx(200);
        window.setAttributes(lp);

        String msg = getArguments().getString("msg");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.comm_dialog_fragment, null, false);
        TextView txtMsg = contentView.findViewById(R.id.txt_msg);
        Button posButton = contentView.findViewById(R.id.btn_pos);
        Button negButton = contentView.findViewById(R.id.btn_neg);
        Button btnConfirm = contentView.findViewById(R.id.btn_confirm);
        LinearLayout llDoubleButton = contentView.findViewById(R.id.ll_double_btn);
        LinearLayout llSingleButton = contentView.findViewById(R.id.ll_single_btn);

        View cbDv = contentView.findViewById(R.id.cb_dv);
        LinearLayout cbLl = (LinearLayout) contentView.findViewById(R.id.cb_ll);
        SmoothCheckBox checkBox = (SmoothCheckBox) contentView.findViewById(R.id.cb);
        TextView checkMsgTv = (TextView) contentView.findViewById(R.id.check_msg_tv);
        // A null or empty message keeps whatever text the layout defines.
        if (msg != null && msg.length() > 0) {
            txtMsg.setText(msg);
        }

        if (positiveText != null && positiveText.length() > 0) {
            posButton.setText(positiveText);
        }

        if (negativeText != null && negativeText.length() > 0) {
            negButton.setText(negativeText);
        }

        negButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not trigger onCancel, so onCancelled comes only from this
                // explicit call.
                dismiss();
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });

        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    Intent intent = new Intent();
                    // cbChecked is added only when a check message is set, which is also the only
                    // case in which the checkbox row is shown.
                    if (StringUtil.hasText(checkMessage)) {
                        intent.putExtra("cbChecked", checkBox.isChecked());
                    }
                    // Without a check message the listener receives an Intent with no extras.
                    listener.onResult(intent);
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // Confirm passes null instead of an Intent, so listeners must accept a null
                    // result.
                    listener.onResult(null);
                }
            }
        });

        if (!singleButtonMode) {
            llSingleButton.setVisibility(View.GONE);
            llDoubleButton.setVisibility(View.VISIBLE);
        } else {
            llDoubleButton.setVisibility(View.GONE);
            llSingleButton.setVisibility(View.VISIBLE);
        }

        // The row stays hidden unless a check message is set; tapping anywhere on the row toggles
        // the box through performClick.
        if (StringUtil.hasText(checkMessage)) {
            checkMsgTv.setText(checkMessage);
            cbDv.setVisibility(View.VISIBLE);
            cbLl.setVisibility(View.VISIBLE);
            checkBox.setChecked(checked);
            cbLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.performClick();
                }
            });
        }

        dialog.setContentView(contentView);
        dialog.setCancelable(cancelable);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one key press acts once.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Enter runs the positive button's click handler whichever button layout
                        // is visible.
                        posButton.performClick();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                        // Escape is consumed, so it neither cancels nor dismisses the dialog.
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
                        return true;
                    }
                }
                // Any other key falls back to the dialog's default handling, including back when
                // the dialog is cancelable.
                return false;
            }
        });

        return dialog;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setCheckMessage(String checkMessage) {
        this.checkMessage = checkMessage;
    }

    public void setCheckBoxChecked(boolean checked) {
        this.checked = checked;
    }
}
