package cn.valririo.www.android_phone_pos.activity.comm;

/** The network-error dialog under the name the restaurant screens use ({@link DialogHelper}). */
public class NetWarningDialog extends DialogHelper {

    public static NetWarningDialog getInstance() {
        return new NetWarningDialog();
    }

    public static NetWarningDialog newInstance() {
        return new NetWarningDialog();
    }

    public void showFromActivity(android.app.Activity activity) {
        show(activity);
    }
}
