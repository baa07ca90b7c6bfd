/*
 * Products for which tagHas2Select is true end in processProduct. All others go to next.
 */
package app.sale.guard;

import cn.valririo.www.mo.Product;

public abstract class TwoSelectGuard extends SaleHandler {
    @Override
    public void handle(Product product) {
        if (product.tagHas2Select()) {
            processProduct(product);
        } else {
            next.handle(product);
        }
    }
}
