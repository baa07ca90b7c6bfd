package app.checkout.engine.discount.result;

import java.math.BigDecimal;

/**
 * The outcome of a discount calculation as its readers see it; DiscountSession is the one the
 * calculator returns.
 */
public abstract class DiscountResult {

    /**
     * The basket's amount after discounts (DiscountSession.getBasketAmount).
     */
    public abstract BigDecimal getBasketAmount();
}
