/*
 * Shows a warning dialog with a title, a message and either a cancel/ok button row or a single
 * confirm button, and reports the user's choice through the inherited listener. Factory methods
 * put the title and message in the arguments bundle, and resolve string resources through the
 * application instance, so no context is needed. The setters only store fields that onCreateDialog
 * reads once, so they must be called before the dialog is created. Close, cancel, Escape and a
 * back-press cancel all end in listener.onCancelled(), while ok, confirm and Enter end in
 * listener.onResult(null).
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.common.util.ViewUtil;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;

/**
 * 普通警告对话框
 */
public class WarningDialog2 extends BaseDialogFragment {
    /**
     * These defaults apply unless a setter changes them before onCreateDialog runs; changes made
     * after that do not reach the already built views.
     */
    private boolean singleButtonMode = false;
    private boolean closeVisible = true;
    private boolean cancelable = true;
    private boolean okEnabled = true;
    private String okText;

    /**
     * The keys "title" and "msg" must match the ones onCreateDialog reads back from
     * getArguments().
     */
    public static WarningDialog2 newInstance(String title, String msg) {
        WarningDialog2 dialog = new WarningDialog2();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The title is always the app's hint string, and the message is looked up from the resource id
     * at call time.
     */
    public static WarningDialog2 newInstanceByMsgRes(@StringRes int msgId) {
        return newInstance(ManagerApp.getInstance().getString(R.string.hint), ManagerApp.getInstance().getString(msgId));
    }

    public static WarningDialog2 newInstanceByTitleMsgRes(@StringRes int titleId, @StringRes int msgId) {
        return newInstance(ManagerApp.getInstance().getString(titleId), ManagerApp.getInstance().getString(msgId));
    }

    /** As newInstance(title, msg). */
    public static WarningDialog2 newTextInstance(String title, String msg) {
        return newInstance(title, msg);
    }

    public static WarningDialog2 newInstanceByMsg(String msg) {
        return newInstance(ManagerApp.getInstance().getString(R.string.hint), msg);
    }

    private String cancelText;
    private String confirmText;

    /**
     * 设置取消按钮文字
     */
    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    /**
     * 设置确定按钮文字
     */
    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    /**
     * 设置关闭按钮可见性
     */
    public void setCloseVisible(boolean closeVisible) {
        this.closeVisible = closeVisible;
    }

    /**
     * 设置是否单按钮模式(显示单个确定按钮)
     */
    public void setSingleButtonMode(boolean singleButtonMode) {
        this.singleButtonMode = singleButtonMode;
    }

    public boolean isSingleButtonMode() {
        return singleButtonMode;
    }

    /**
     * 设置是否可以通过返回按钮取消
     */
    public void setBackCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * 设置确认按钮是否可用
     */
    public void setOkEnabled(boolean okEnabled) {
        this.okEnabled = okEnabled;
    }

    /**
     * okText labels ok_btn in the two-button row, while confirmText labels confirm_btn; they are
     * separate buttons.
     */
    public void setOkText(String okText) {
        this.okText = okText;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancelled();
        }
        super.onCancel(dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // getArguments() is assumed non-null, which holds when the dialog is built through one of
        // the factory methods.
        String title = getArguments().getString("title");
        String msg = getArguments().getString("msg");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_warning, null, false);
        TextView titleTv = view.findViewById(R.id.title_tv);
        final ImageButton closeBtn = view.findViewById(R.id.close_ib);
        TextView msgTv = view.findViewById(R.id.msg_tv);
        Button cancelBtn = view.findViewById(R.id.cancel_btn);
        final Button okBtn = view.findViewById(R.id.ok_btn);
        Button confirmBtn = view.findViewById(R.id.confirm_btn);
        LinearLayout doubleBtnLl = view.findViewById(R.id.double_btn_ll);
        LinearLayout singleBtnLl = view.findViewById(R.id.single_btn_ll);

        // A null or empty title, message or button text leaves the text set in the layout.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            msgTv.setText(msg);
        }
        if (!TextUtils.isEmpty(okText)) {
            okBtn.setText(okText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelBtn.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmBtn.setText(confirmText);
        }
        // INVISIBLE hides the close button but keeps the space it takes in the layout.
        if (!closeVisible) {
            closeBtn.setVisibility(View.INVISIBLE);
        }
        // A disabled ok button also blocks the Enter shortcut, because the key handler checks
        // isEnabled() before clicking.
        okBtn.setEnabled(okEnabled);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so a listener that opens
                // another dialog does so with this one already closing.
                dismiss();
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });


        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ok and confirm report the same outcome, onResult(null), so callers cannot tell
                // which row was shown.
                dismiss();
                if (listener != null) {
                    listener.onResult(null);
                }
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onResult(null);
                }
            }
        });

        // Only one button row is visible at a time. Two-button mode is the default.
        if (!singleButtonMode) {
            singleBtnLl.setVisibility(View.GONE);
            doubleBtnLl.setVisibility(View.VISIBLE);
        } else {
            doubleBtnLl.setVisibility(View.GONE);
            singleBtnLl.setVisibility(View.VISIBLE);
        }

        dialog.setContentView(view);
        // With cancelable false, the key handler below also consumes back presses, so the back key
        // cannot close the dialog.
        dialog.setCancelable(cancelable);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-down events are handled, so one key press acts once. Enter is consumed
                // even while ok is disabled, so nothing else reacts to it. Escape goes through the
                // close button's listener and reports onCancelled.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (okBtn.isEnabled()) {
                            okBtn.performClick();
                        }
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                        closeBtn.performClick();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
                        return true;
                    }
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {Activity#onResume() Activity.onResume} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume() {
        // Runs on each resume, when the dialog window exists. It fixes the width to the
        // dialog_width_mini dimension in pixels and lets the height wrap the content.
        super.onResume();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.setLayout(ViewUtil.getDimenPixelSize(R.dimen.dialog_width_mini), WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
