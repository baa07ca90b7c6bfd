/*
 * Chain step that sends a product whose tagHas2Select() is true to processProduct and any other to
 * the next handler.
 */
package cn.valririo.www.selling.chain;

import cn.valririo.www.mo.Product;

public abstract class TagSelectSaleHandler extends SaleChainHandler {
    @Override
    public void handleProduct(Product product) {
        if (product.tagHas2Select()) {
            processProduct(product);
        } else {
            mNext.handleProduct(product);
        }
    }
}
