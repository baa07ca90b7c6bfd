package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;

import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;

/**
 * Puts products into the self-service screen's cart (the current sale of RamState.sessionData).
 */
public final class HysCartHelper {

    private final Activity activity;

    private HysCartHelper(Activity activity) {
        this.activity = activity;
    }

    public static HysCartHelper create(Activity activity) {
        return new HysCartHelper(activity);
    }

    /** Adds the product to the sale; a null product (a cancelled choice) adds nothing. */
    public void add(Product product) {
        if (product == null) {
            return;
        }
        RamState.sessionData.addProduct(product);
    }
}
