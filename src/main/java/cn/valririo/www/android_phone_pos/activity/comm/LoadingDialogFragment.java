package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Activity;

/**
 * The input-and-confirm dialog ({@link ForceCheckoutDialog}) under the name and setters the
 * checkout and discard screens use: title, input hint, message; the text comes back under
 * "input_result".
 */
public class LoadingDialogFragment extends ForceCheckoutDialog {

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setHintText(String hint) {
        setInputWarning(hint);
    }

    public void setMessageText(String message) {
        setConfirmWarning(message);
    }

    /** For the discard-reason input the message is the input's hint. */
    public void setMessage(String message) {
        setInputWarning(message);
    }

    public void showFromActivity(Activity activity) {
        show(activity);
    }
}
