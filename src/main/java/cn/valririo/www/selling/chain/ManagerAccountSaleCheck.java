/*
 * Chain step that stops with a toast when RamState.account.getIsMaster() is true, so such an
 * account adds nothing; any other account's product goes to the next handler.
 */
package cn.valririo.www.selling.chain;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.Product;

public abstract class ManagerAccountSaleCheck extends SaleChainHandler {
    @Override
    public void handleProduct(Product product) {
        if (RamState.account.getIsMaster()) {
            ManagerApp.getInstance().showToast(R.string.manager_account_can_not_sale);
            return;
        }
        mNext.handleProduct(product);
    }
}
