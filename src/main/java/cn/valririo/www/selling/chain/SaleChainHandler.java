/*
 * Base of a chain of handlers: each one either handles a product in processProduct or forwards it
 * to mNext.
 */
package cn.valririo.www.selling.chain;

import cn.valririo.www.mo.Product;

public abstract class SaleChainHandler {
    protected SaleChainHandler mNext = null;

    public void setNextHandler(SaleChainHandler next) {
        mNext = next;
    }

    public abstract void processProduct(Product product);
    public abstract void handleProduct(Product product);
}
