/*
 * A mutable holder for four BigDecimal amounts: original, discount, final and tax.
 * QuantityDiscount keeps a list of these as its sub-items.
 */
package app.checkout.promotion;

import java.math.BigDecimal;

public class AmountBreakdown2 {

    /**
     * All four amounts start null, because the constructor sets nothing. Each setter stores its
     * value as given, so nothing here derives the final amount from the original and discount
     * amounts.
     */
    private BigDecimal originalAmount;
    private BigDecimal discountAmount;
    private BigDecimal finalAmount;
    private BigDecimal taxAmount;

    public AmountBreakdown2() {
    }

    public BigDecimal getFinalAmount() {
        return this.finalAmount;
    }

    public BigDecimal getDiscountAmount() {
        return this.discountAmount;
    }

    public BigDecimal getOriginalAmount() {
        return this.originalAmount;
    }

    public BigDecimal getTaxAmount() {
        return this.taxAmount;
    }

    public void setFinalAmount(BigDecimal finalAmount) {
        this.finalAmount = finalAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setOriginalAmount(BigDecimal originalAmount) {
        this.originalAmount = originalAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }
}
