package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;
import android.content.Intent;

import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.mo.Product;

/**
 * Screens the self-service (Hys) pages open.
 */
public final class HysPayNavigator {

    private HysPayNavigator() {
    }

    /**
     * The product detail (tags, quantity, remark) for a product that needs a choice before it goes
     * to the cart. groupPosition is the combo group (-1 for the main product grid) and position the
     * cell; both come back with the edited "product" under requestCode.
     */
    public static void toProductDetail(Activity activity, Product product, int groupPosition, int position, int requestCode) {
        Intent intent = new Intent(activity, ProductDetailActivity.class);
        intent.putExtra("product", product);
        intent.putExtra("position", position);
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("group_position", groupPosition);
        activity.startActivityForResult(intent, requestCode);
    }
}
