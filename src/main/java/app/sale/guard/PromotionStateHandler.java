/*
 * When pointMode is 1 and the product can be exchanged for points, passMode in the shared sale
 * state is set to -1. The product is then forwarded to next in every case.
 */
package app.sale.guard;

import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

public abstract class PromotionStateHandler extends SaleHandler {
    @Override
    public void handle(Product product) {
        SdkProduct sdkProduct = product.getSdkProduct();
        boolean pointChange = RamState.sessionData.canUsePointsExchange(sdkProduct);
        if (RamState.sessionData.saleData.pointMode == 1 && pointChange) {
            RamState.sessionData.saleData.passMode = -1;
        }
        next.handle(product);
    }
}
