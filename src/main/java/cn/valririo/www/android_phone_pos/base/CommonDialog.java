package cn.valririo.www.android_phone_pos.base;

import android.app.Activity;
import android.content.Intent;

/**
 * A dialog reporting through a {@link DialogCallback} (confirm / cancel / dismiss) instead of the
 * {@link BaseDialogFragment.Listener} pairs; {@link #asListener} turns a callback into a listener
 * for dialogs built on BaseDialogFragment.
 */
public abstract class CommonDialog extends BaseDialogFragment {

    public interface DialogCallback {
        /** The dialog was closed without a choice (close button). */
        void onDismiss();

        /** The confirm button; data may be null. */
        void onConfirm(Intent data);

        /** The cancel button or the back key. */
        void onCancel();
    }

    public void setDialogCallback(DialogCallback callback) {
        setListener(asListener(callback));
    }

    /** For callers that hold a plain Activity; it must be a {@link BaseActivity}. */
    public void showIn(Activity activity) {
        show((BaseActivity) activity);
    }

    public static Listener asListener(final DialogCallback callback) {
        if (callback == null) {
            return null;
        }
        return new ActionListener() {
            @Override
            public void onOpenSettings(Intent appIntent) {
                callback.onConfirm(appIntent);
            }

            @Override
            public void onQuit() {
                callback.onDismiss();
            }

            @Override
            public void onCancel2() {
                callback.onCancel();
            }
        };
    }
}
