package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Activity;

import cn.valririo.www.android_phone_pos.base.CommonDialog;

/**
 * 网络异常提示框（{@link DialogHelper}）under the name the customer and prepaid-card screens use,
 * with the callback-style listener some of them pass.
 */
public class NetWarningDialogFragment extends DialogHelper {

    public static NetWarningDialogFragment newInstance() {
        return new NetWarningDialogFragment();
    }

    public void setActionListener(ActionListener listener) {
        setListener(listener);
    }

    public void setDialogCallback(CommonDialog.DialogCallback callback) {
        setListener(CommonDialog.asListener(callback));
    }

    public void showIn(Activity activity) {
        show(activity);
    }
}
