package common.core.base.res;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * Mipmap resource ids under the names the code uses; each is the app's R.mipmap value.
 */
public final class Mipmaps {

    private Mipmaps() {
    }

    public static final int ic_launcher = R.mipmap.ic_launcher;
}
