package common.core.base.res;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * Drawable resource ids under the names the code uses; each is the app's R.drawable value.
 */
public final class Drawables {

    private Drawables() {
    }

    public static final int ic_launcher_tr = R.drawable.ic_launcher_tr;
    public static final int icon_queue = R.drawable.icon_queue;
}
