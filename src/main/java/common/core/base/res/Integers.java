package common.core.base.res;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * Integer resource ids under the names the code uses; each is the app's R.integer value.
 */
public final class Integers {

    private Integers() {
    }

    public static final int toast_margin_top = R.integer.toast_margin_top;
}
