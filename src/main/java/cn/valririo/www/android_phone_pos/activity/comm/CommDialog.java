package cn.valririo.www.android_phone_pos.activity.comm;

import androidx.annotation.StringRes;

/**
 * Message dialog of the self-service screens: {@link ConfirmDialog2}; without the cancel button
 * (setCancelEnabled(false)) only "OK" remains.
 */
public class CommDialog extends ConfirmDialog2 {

    public static CommDialog create(@StringRes int msgId) {
        CommDialog dialog = new CommDialog();
        dialog.setArguments(ConfirmDialog2.newInstance(msgId).getArguments());
        return dialog;
    }

    public static CommDialog create(String msg) {
        CommDialog dialog = new CommDialog();
        dialog.setArguments(ConfirmDialog2.newInstance(msg).getArguments());
        return dialog;
    }

    public void setCancelEnabled(boolean enabled) {
        setSingleButton(!enabled);
    }
}
