package app.sale.guard;

import cn.valririo.www.mo.Product;

/**
 * One link in a chain of sale checks. Each link either stops, ends early through processProduct,
 * or passes the product to next.
 */
public abstract class SaleHandler {
    /**
     * Must be set on every link that forwards, or the call to next.handle throws a
     * NullPointerException.
     */
    protected SaleHandler next;

    public void setNext(SaleHandler next) {
        this.next = next;
    }

    public abstract void handle(Product product);

    public abstract void processProduct(Product product);

}
