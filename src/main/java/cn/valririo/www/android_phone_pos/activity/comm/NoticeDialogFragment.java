package cn.valririo.www.android_phone_pos.activity.comm;

import androidx.annotation.StringRes;

/**
 * A notice with one "OK" button ({@link ConfirmDialog2} in single-button mode); OK reports
 * onResult / onOpenSettings to the listener.
 */
public class NoticeDialogFragment extends ConfirmDialog2 {

    public static NoticeDialogFragment newInstance(@StringRes int msgId) {
        NoticeDialogFragment dialog = new NoticeDialogFragment();
        dialog.setArguments(ConfirmDialog2.newInstance(msgId).getArguments());
        dialog.setSingleButton(true);
        return dialog;
    }

    public static NoticeDialogFragment newInstance(String msg) {
        NoticeDialogFragment dialog = new NoticeDialogFragment();
        dialog.setArguments(ConfirmDialog2.newInstance(msg).getArguments());
        dialog.setSingleButton(true);
        return dialog;
    }
}
