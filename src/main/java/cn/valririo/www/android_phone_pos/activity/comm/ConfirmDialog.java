/*
 * Gives ConfirmDialog2 a second class name with the same factories. Each factory builds a
 * ConfirmDialog2 only to take its arguments bundle, so title and message resolve the same way. The
 * left and right setters map to the cancel and confirm texts.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import androidx.annotation.StringRes;

/**
 * 确认对话框（盘点、商品搜索、自助收银等页面使用的名称）：与 {@link ConfirmDialog2} 相同，
 * 左边按钮取消，右边按钮确定。
 */
public class ConfirmDialog extends ConfirmDialog2 {

    public static ConfirmDialog newInstance(String msg) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(ConfirmDialog2.newInstance(msg).getArguments());
        return dialog;
    }

    public static ConfirmDialog newInstance(@StringRes int msgId) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(ConfirmDialog2.newInstance(msgId).getArguments());
        return dialog;
    }

    public static ConfirmDialog newInstance(String title, String msg) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(ConfirmDialog2.newInstance(title, msg).getArguments());
        return dialog;
    }

    public static ConfirmDialog fromMessage(String msg) {
        return newInstance(msg);
    }

    /** Text of the left (cancel) button. */
    public void setLeftText(String text) {
        setCancelText(text);
    }

    /** Text of the right (confirm) button. */
    public void setRightText(String text) {
        setConfirmText(text);
    }
}
