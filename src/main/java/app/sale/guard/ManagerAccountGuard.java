package app.sale.guard;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;

public abstract class ManagerAccountGuard extends SaleHandler {
    @Override
    public void handle(Product product) {
        // Master accounts may not sell. A toast is shown and the chain stops without processProduct
        // being called.
        if (RamState.account.getIsMaster()) {
            ManagerApp.getInstance().showToastRes(R.string.manager_account_can_not_sale);
        } else {
            next.handle(product);
        }
    }
}
