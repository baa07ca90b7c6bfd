/*
 * Stops the sale when the sensor setting is off and session data's checkStock fails. Otherwise the
 * product is forwarded to next.
 */
package app.sale.guard;

import app.checkout.sale.SellingManager;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;

public abstract class StockGuard extends SaleHandler {

    @Override
    public void handle(Product product) {
        if (!AppSettings.sensorEnabled && !RamState.sessionData.checkStock(product)) {
            // The toast depends on the subclass's hasEnoughStock. Pending mark numbers are cleared
            // whether or not the toast shows, and next is not called.
            if (!hasEnoughStock(product)) {
                ManagerApp.getInstance().showToastRes(R.string.stock_not_enough);
            }
            SellingManager.clearPendingMarkNos();
        } else {
            next.handle(product);
        }
    }

    public abstract boolean hasEnoughStock(Product product);
}
