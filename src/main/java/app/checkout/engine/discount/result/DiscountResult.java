package app.checkout.engine.discount.result;

import java.math.BigDecimal;

/**
 * The outcome of a discount calculation as its readers see it; DiscountSession is the one the
 * calculator returns.
 */
public abstract class DiscountResult {

    /**
     * The reward points the customer earns with the sale; each subclass returns its basket's
     * customer reward points.
     */
    public abstract BigDecimal getBasketAmount();
}
