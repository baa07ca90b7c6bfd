/*
 * Handles what happens after a scanned barcode is looked up in the product cache. The runnable
 * gets the cursor of matches and branches on its row count. With no match it tries a serial-number
 * lookup (digital industry only), then the activity's own barcode search, then a lookup with
 * category -999, and finally a toast or an add-product dialog. With one match it adds that product
 * to the current handler, and with several it opens the product selection screen. Each path closes
 * the match cursor when it is not null.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;

import app.common.util.ActivityNavigator;
import app.data.dao.ProductSnDao;
import app.util.DeviceUtil;

import cn.garravan.valririo.sync.entity.SyncProductSN;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

class BarcodeSearchRunnable implements Runnable {
    /**
     * Activity whose cache helper, current handler, selected category and pendingAddOne flag the
     * run reads and writes.
     */
    final MainActivity activity;
    /**
     * Matches for the barcode; may be null, and this runnable closes it.
     */
    final Cursor matchCursor;
    final String barcode;
    final InputEvent event;

    BarcodeSearchRunnable(MainActivity activity, Cursor c, String s, InputEvent e) {
        this.activity = activity;
        this.matchCursor = c;
        this.barcode = s;
        this.event = e;
    }

    @Override
    public void run() {
        // A null cursor and an empty cursor both take the no-match path, which is why the closes
        // below check for null.
        if (matchCursor == null || matchCursor.getCount() == 0) {
            if (RamState.isDigitalIndustry()) {
                // In digital industry mode the code may be a product serial number; a hit adds
                // that product and ends the run.
                SyncProductSN sn = ProductSnDao.getInstance().querySnByCode(barcode);
                if (sn != null) {
                    SdkProduct sdkProduct = activity.cacheHelper.getProductByUid(sn.getProductUid());
                    activity.pendingAddOne = true;
                    BigDecimal qtyStep = RamState.getQuantityStep(sdkProduct);
                    Product product = new Product(sdkProduct, qtyStep);
                    // Marks the line as serial-tracked and stores the scanned serial on it, so the
                    // item carries its own serial.
                    product.setEnableSn(1);
                    product.setProductSn(sn.getSn());
                    activity.currentHandler.addProduct(product);
                    if (matchCursor != null) {
                        matchCursor.close();
                    }
                    return;
                }
            }
            // A true result from the activity's search counts as handled and ends the run before
            // any no-result feedback.
            if (activity.searchByBarcode(barcode)) {
                if (matchCursor != null) {
                    matchCursor.close();
                }
                return;
            }

            if (matchCursor != null) {
                matchCursor.close();
            }

            // The no-result notice fires before the category check below, so it also plays when
            // the product is found under another category.
            DeviceUtil.notifyNoResult();

            // The barcode may belong to a product outside the selected category
            if (activity.selectedCategoryUid != -999) {
                // The check only runs when the selected category is not -999; here the query
                // passes -999 and the session sale mode, and any row found shows a toast instead
                // of the add offer.
                Cursor otherCursor = activity.cacheHelper.queryByBarcode(barcode, 1, -999, RamState.sessionData.saleMode);
                if (otherCursor != null) {
                    if (otherCursor.getCount() > 0) {
                        activity.showToastRes(R.string.product_under_other_category);
                        otherCursor.close();
                        return;
                    } else {
                        otherCursor.close();
                    }
                }
            }

            // Without allowAddProduct, the add-product dialog is not offered and a toast is shown
            // instead.
            if (!AppSettings.allowAddProduct) {
                activity.showToastRes(R.string.store_has_no_add_product_auth);
                return;
            }

            // The message includes the barcode; cancel reads "skip" and OK reads "add product",
            // and the listener is given this runnable.
            WarningDialog warningDialog = WarningDialog.newInstance(
                    activity.getString(R.string.barcode_product_not_found, barcode));
            warningDialog.setCancelText(activity.getString(R.string.skip));
            warningDialog.setOkText(activity.getString(R.string.menu_product_add));
            warningDialog.setListener(new BarcodeNotFoundListener(this));
            warningDialog.showFromActivity(activity);
            return;
        } else if (matchCursor.getCount() == 1) {
            // pendingAddOne is set before the add, the same as on the serial and multi-match
            // paths.
            activity.pendingAddOne = true;
            matchCursor.moveToFirst();
            Product product = activity.cacheHelper.cursorToProduct(matchCursor);
            activity.currentHandler.addProduct(product);
        } else {
            activity.pendingAddOne = true;
            // Several matches: the selection screen gets the barcode, search type 1 and the
            // current category so it can show the same candidates.
            Intent intent = new Intent(activity, PopProductSelectActivity.class);
            intent.putExtra("preBarcode", barcode);
            intent.putExtra("searchType", 1);
            intent.putExtra("categoryUid", activity.selectedCategoryUid);
            ActivityNavigator.launchProductSelectIfAllowed(activity, intent);
        }
        // Only the one-match and several-match branches reach this close; the no-match branch
        // closes or returns earlier.
        matchCursor.close();
    }

}
