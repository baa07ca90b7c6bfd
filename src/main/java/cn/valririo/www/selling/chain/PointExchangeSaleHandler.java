package cn.valririo.www.selling.chain;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.mo.Product;

public abstract class PointExchangeSaleHandler extends SaleChainHandler {
    @Override
    public void handleProduct(Product product) {
        // Diverted only while usePointEx is 0 and sellingMode is not 13; otherwise it moves on.
        if (RamStatic.ProductSelection.isPointExchangeProduct(product.getSdkProduct())
                && RamStatic.ProductSelection.sellingData.usePointEx == 0 && RamStatic.ProductSelection.sellingMode != 13) {
            processProduct(product);
        } else {
            mNext.handleProduct(product);
        }
    }
}
