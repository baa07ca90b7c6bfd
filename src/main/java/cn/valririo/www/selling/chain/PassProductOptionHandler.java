/*
 * Chain step that sets the session passMode to -1 when pointMode is 1 and the product can be
 * exchanged for points, then passes every product to the next handler unchanged.
 */
package cn.valririo.www.selling.chain;

import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

public abstract class PassProductOptionHandler extends SaleChainHandler {
    @Override
    public void handleProduct(Product product) {
        SdkProduct sdkProduct = product.getSdkProduct();
        boolean isExchangePoint = RamState.sessionData.canUsePointsExchange(sdkProduct);
        if (RamState.sessionData.saleData.pointMode == 1 && isExchangePoint) {
            RamState.sessionData.saleData.passMode = -1;
        }
        mNext.handleProduct(product);
    }
}
