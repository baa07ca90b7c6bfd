/*
 * Holds the discount, tax and total of one amount breakdown, plus an Integer mode, as plain
 * mutable fields with getters and setters. Nothing here derives one amount from the others, so a
 * caller that sets the total must keep it consistent with the discount and tax itself.
 */
package app.checkout.promotion;

import java.math.BigDecimal;

public class AmountBreakdown {
    /**
     * Boxed, so it stays null until setMode is called.
     */
    private Integer mode;
    private BigDecimal discountAmount;
    private BigDecimal taxAmount;
    private BigDecimal totalAmount;

    public Integer getMode() {
        return this.mode;
    }

    public BigDecimal getDiscountAmount() {
        return this.discountAmount;
    }

    public BigDecimal getTaxAmount() {
        return this.taxAmount;
    }

    public BigDecimal getTotalAmount() {
        return this.totalAmount;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void discardValue(long value) {
    }
}
