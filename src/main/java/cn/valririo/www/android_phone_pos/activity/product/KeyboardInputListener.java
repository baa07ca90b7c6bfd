/*
 * Handles the number keyboard's action key for PopFlowSearchActivity in two phases. While no
 * product is shown, it looks the typed barcode up through ProductDao and branches on the match
 * count. No match offers product creation through ProductNotFoundCallback, one match is displayed,
 * and several matches open the selection screen. Once a product is shown, the same key copies the
 * entered quantity, unit, price and supplier onto that product and returns it to the caller as the
 * activity result.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import app.common.util.ActivityNavigator;
import cn.valririo.www.database.ProductDao;
import app.util.NumberUtils;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;

import java.math.BigDecimal;

class KeyboardInputListener implements NumberKeyboardFragment.KeyboardListener {

    final PopFlowSearchActivity activity;

    KeyboardInputListener(PopFlowSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onKeyAction(String action) {
        // The activity's product field being null is what marks the search phase; showProduct sets
        // or clears it.
        if (activity.product == null) {
            String barcode = activity.inputEt.getText().toString();
            if (TextUtils.isEmpty(barcode)) {
                activity.showToastRes(R.string.input_first);
                return;
            }

            ProductDao productDao = ProductDao.getInstance();
            Cursor cursor = productDao.queryByBarcode(barcode, 1, RamState.sessionData.saleMode);
            // A null cursor ends the action silently, without any toast.
            if (cursor == null) {
                return;
            }

            // No match offers to add a product only when allowAddProduct is set. Otherwise only a
            // toast is shown.
            if (cursor.getCount() == 0) {
                if (!AppSettings.allowAddProduct) {
                    activity.showToastRes(R.string.store_has_no_add_product_auth);
                    cursor.close();
                    return;
                }
                WarningDialog warningDialog = WarningDialog.newInstance(activity.getString(R.string.barcode_product_not_found, barcode));
                warningDialog.setCancelText(activity.getString(R.string.skip));
                warningDialog.setOkText(activity.getString(R.string.menu_product_add));
                // The callback keeps this listener and the barcode, so that on OK it can reach the
                // activity and hand the barcode to the product-add screen.
                warningDialog.setListener(new ProductNotFoundCallback(this, barcode));
                warningDialog.showFromActivity(activity);
            } else if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                Product product = productDao.cursorToProduct(cursor);
                // showProduct moves the activity into the confirm phase, so the next action key
                // press takes the else branch below.
                activity.showProduct(product);
            } else {
                // Several matches pass the typed barcode on to the selection screen; whether it
                // actually opens is left to ActivityNavigator.
                Intent intent = new Intent(activity, PopProductSelectActivity.class);
                intent.putExtra("searchType", 1);
                intent.putExtra("preBarcode", barcode);
                intent.putExtra("target", 0);
                ActivityNavigator.launchProductSelectIfAllowed(activity, intent);
            }

            // Reached on the one-match and many-match paths, and on the no-match path after the
            // dialog is shown; the no-auth case closes the cursor itself before returning early.
            cursor.close();
        } else {
            Intent intent = new Intent();
            // Quantity is read back from the displayed text, so whatever the keyboard left in the
            // quantity row becomes the product's quantity.
            BigDecimal qty = NumberUtils.parseDecimal(activity.currentFlowQtyTv.getText().toString());
            activity.product.setQty(qty);
            // Unit name and uid are overwritten only when a unit is selected; otherwise the
            // product keeps the values it already had.
            if (activity.selectedUnit != null) {
                activity.product.setProductUnitName(activity.selectedUnit.getSyncProductUnit().getName());
                activity.product.setProductUnitUid(activity.selectedUnit.getSyncProductUnit().getUid());
            }
            BigDecimal buyPrice = NumberUtils.parseDecimal(activity.currentPriceTv.getText().toString());
            // If the edited price differs from the stored buy price, the old value is saved as
            // lastBuyPrice before the buy price is overwritten below. For example, stored 10 and
            // entered 12 gives lastBuyPrice 10 and buy price 12. compareTo ignores scale, so 10
            // and 10.00 count as equal and leave lastBuyPrice untouched.
            if (buyPrice.compareTo(activity.sdkProduct.getBuyPrice()) != 0) {
                activity.product.setLastBuyPrice(activity.sdkProduct.getBuyPrice());
            }

            if (activity.selectedSupplier != null) {
                activity.product.getSdkProduct().setSdkSupplier(activity.selectedSupplier);
            }

            activity.product.getSdkProduct().setBuyPrice(buyPrice);
            // The whole edited product goes back to the caller as the "product" extra with
            // RESULT_OK.
            intent.putExtra("product", activity.product);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
