/*
 * Chain step that gives a product to processProduct when it can be exchanged for points, pointMode
 * is 0 and saleMode is not 13; every other product goes to the next handler.
 */
package cn.valririo.www.selling.chain;

import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;

public abstract class PointExchangeSaleHandler extends SaleChainHandler {
    @Override
    public void handleProduct(Product product) {
        if (RamState.sessionData.canUsePointsExchange(product.getSdkProduct())
                && RamState.sessionData.saleData.pointMode == 0 && RamState.sessionData.saleMode != 13) {
            processProduct(product);
        } else {
            mNext.handleProduct(product);
        }
    }
}
