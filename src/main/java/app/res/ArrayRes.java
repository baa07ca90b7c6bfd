package app.res;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * Array resource ids under the names the code uses; each is the app's R.array value.
 */
public final class ArrayRes {

    private ArrayRes() {
    }

    public static final int currency_symbol = R.array.currency_symbol;
    public static final int dst_values = R.array.dst_values;
}
