package app.checkout.promotion;

import java.math.BigDecimal;

/**
 * Holds a mode with discount, tax and total amounts. All four stay null until set, and
 * discardValue ignores its argument.
 */
public class AmountBreakdown {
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

    public void setMode(Integer num) {
        this.mode = num;
    }

    public void setDiscountAmount(BigDecimal bigDecimal) {
        this.discountAmount = bigDecimal;
    }

    public void setTaxAmount(BigDecimal bigDecimal) {
        this.taxAmount = bigDecimal;
    }

    public void setTotalAmount(BigDecimal bigDecimal) {
        this.totalAmount = bigDecimal;
    }

    public void discardValue(long value) {
    }
}
