package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;

/**
 * Cashier authorisation under the name the restaurant screens use: {@link CashierAuthDialog}
 * with an {@link AuthListener} (onSuccess with the authorising cashier, onCancel).
 */
public class AuthDialogFragment extends CashierAuthDialog {

    public interface AuthListener extends CashierAuthDialog.AuthCallback {
    }

    public static AuthDialogFragment getInstance(long authUid) {
        AuthDialogFragment dialog = new AuthDialogFragment();
        Bundle args = new Bundle();
        args.putLong("authUid", authUid);
        dialog.setArguments(args);
        return dialog;
    }

    public void setAuthListener(AuthListener listener) {
        setAuthCallback(listener);
    }
}
