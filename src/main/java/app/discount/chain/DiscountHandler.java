/*
 * One chain step, given the request and the filter that ends the chain.
 */
package app.discount.chain;

import app.checkout.discount3.AbstractDiscountFilter;

public interface DiscountHandler {

    void handle(DiscountRequest request, AbstractDiscountFilter filter);
}
