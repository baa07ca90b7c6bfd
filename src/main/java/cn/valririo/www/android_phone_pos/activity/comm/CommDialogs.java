/*
 * Wraps ConfirmDialog2 so callers can pass a CommonDialog.DialogCallback, which
 * CommonDialog.asListener turns into the listener the base dialog reports to; the message travels
 * in the arguments built by the base factory.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Activity;

import cn.valririo.www.android_phone_pos.base.CommonDialog;

/**
 * 确认对话框（{@link ConfirmDialog2}）with the callback-style listener: confirm reports
 * onConfirm, cancel / back onCancel, close onDismiss.
 */
public class CommDialogs extends ConfirmDialog2 {

    public static CommDialogs newInstance(String msg) {
        CommDialogs dialog = new CommDialogs();
        dialog.setArguments(ConfirmDialog2.newInstance(msg).getArguments());
        return dialog;
    }

    public void setDialogCallback(CommonDialog.DialogCallback callback) {
        setListener(CommonDialog.asListener(callback));
    }

    public void showIn(Activity activity) {
        show(activity);
    }
}
