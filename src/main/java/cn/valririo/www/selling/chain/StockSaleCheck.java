/*
 * Chain step that forwards a product when negative stock is allowed or the session stock check
 * passes. Otherwise it calls the subclass's reserveStock, shows a toast if that returns false, and
 * recalculates the discount either way without forwarding.
 */
package cn.valririo.www.selling.chain;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.Product;
import app.checkout.sale.SellingManager;

public abstract class StockSaleCheck extends SaleChainHandler {
    @Override
    public void handleProduct(Product product) {
        if (AppSettings.allowNegativeStock || RamState.sessionData.checkStock(product)) {
            mNext.handleProduct(product);
        } else {
            if (!reserveStock(product)) {
                ManagerApp.getInstance().showToast(R.string.stock_not_enough);
            }
            RamState.sessionData.recalculateDiscount();
        }
    }

    public abstract boolean reserveStock(Product product);
}
