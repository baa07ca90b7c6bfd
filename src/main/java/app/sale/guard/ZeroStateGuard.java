package app.sale.guard;

import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;

public abstract class ZeroStateGuard extends SaleHandler {
    @Override
    public void handle(Product product) {
        // A point-exchangeable product in point mode 0 goes straight to processProduct and skips
        // the remaining links.
        boolean zeroState = RamState.sessionData.canUsePointsExchange(product.getSdkProduct()) && RamState.sessionData.saleData.pointMode == 0;
        if (zeroState) {
            processProduct(product);
        } else {
            next.handle(product);
        }
    }
}
