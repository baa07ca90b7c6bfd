package app.res;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * Layout resource ids under the names the code uses; each is the app's R.layout value.
 */
public final class LayoutRes2 {

    private LayoutRes2() {
    }

    public static final int toast = R.layout.toast;
    public static final int version_check_dialog = R.layout.version_check_dialog;
}
