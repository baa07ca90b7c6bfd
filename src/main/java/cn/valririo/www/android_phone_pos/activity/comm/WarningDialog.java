/*
 * Warning dialog that shows one message with either an ok/cancel pair or a single confirm button,
 * and reports the choice to the listener inherited from BaseDialogFragment. The message is passed
 * in the fragment arguments under msg. The button texts and single-button mode are plain fields
 * and must be set before the dialog is created. OK and confirm both call onResult with null data,
 * cancel calls onCancelled, and each button dismisses before notifying. A key listener maps enter
 * to OK and escape to cancel, and blocks back when the dialog is not cancelable.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import app.common.util.ViewUtil;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;

public class WarningDialog extends BaseDialogFragment {
    private String cancelText;
    /**
     * Starts as true and nothing in this class changes it, so as written the dialog can be
     * cancelled.
     */
    private boolean cancelable = true;
    private String okText;
    private boolean singleButtonMode = false;

    /**
     * Resolves the string resource through the application before storing it, so the arguments
     * hold plain text.
     */
    public static WarningDialog newInstanceWithResId(@StringRes int resId) {
        return newInstance(ManagerApp.getInstance().getString(resId));
    }

    public static WarningDialog newInstance(String msg) {
        WarningDialog fragment = new WarningDialog();
        Bundle bundle = new Bundle();
        // The message is kept in the arguments bundle, which Android restores along with the
        // fragment.
        bundle.putString("msg", msg);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setSingleButtonMode(boolean singleButtonMode) {
        this.singleButtonMode = singleButtonMode;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.listener.onCancelled();
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        final String msg = getArguments().getString("msg");
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_warning_simple, null, false);
        TextView tv_msg = (TextView) view.findViewById(R.id.msg_tv);
        Button btn_cancel = (Button) view.findViewById(R.id.cancel_btn);
        final Button btn_ok = (Button) view.findViewById(R.id.ok_btn);
        Button btn_confirm = (Button) view.findViewById(R.id.confirm_btn);
        LinearLayout ll_double = (LinearLayout) view.findViewById(R.id.double_btn_ll);
        LinearLayout ll_single = (LinearLayout) view.findViewById(R.id.single_btn_ll);
        // A missing or empty message leaves the layout's default text in place.
        if (msg != null && msg.length() > 0) {
            tv_msg.setText(msg);
        }
        if (this.okText != null && this.okText.length() > 0) {
            btn_ok.setText(this.okText);
        }
        if (this.cancelText != null && this.cancelText.length() > 0) {
            btn_cancel.setText(this.cancelText);
        }
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, and notifies only if a listener is set.
                WarningDialog.this.dismiss();
                if (WarningDialog.this.listener != null) {
                    WarningDialog.this.listener.onCancelled();
                }
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WarningDialog.this.dismiss();
                if (WarningDialog.this.listener != null) {
                    WarningDialog.this.listener.onResult(null);
                }
            }
        });
        // Confirm is the only button in single-button mode and reports the same result as OK.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WarningDialog.this.dismiss();
                if (WarningDialog.this.listener != null) {
                    WarningDialog.this.listener.onResult(null);
                }
            }
        });
        // Only one of the two button rows is shown; by default it is the ok/cancel row.
        if (!this.singleButtonMode) {
            ll_single.setVisibility(View.GONE);
            ll_double.setVisibility(View.VISIBLE);
        } else {
            ll_double.setVisibility(View.GONE);
            ll_single.setVisibility(View.VISIBLE);
        }
        dialog.setContentView(view);
        // Applies the cancelable flag to the dialog itself.
        dialog.setCancelable(this.cancelable);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-down events are handled, so each press acts once; key-up events fall
                // through.
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter clicks OK even in single-button mode, where OK's row is hidden,
                    // because performClick still runs its listener.
                    btn_ok.performClick();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    btn_cancel.performClick();
                    return true;
                } else if (keyCode != KeyEvent.KEYCODE_BACK || WarningDialog.this.cancelable) {
                    return false;
                } else {
                    return true;
                }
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
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sets the window's y attribute to 220 and its width to the mini dialog dimension, with
        // wrapped height.
        lp.y = 220;
        lp.width = ViewUtil.getDimenPixelSize(R.dimen.dialog_width_mini);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
