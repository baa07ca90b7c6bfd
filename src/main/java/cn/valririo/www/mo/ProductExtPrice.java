package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Extra prices of a sale line kept for tax receipts (stored as JSON in ticketitem.productExtPrice):
 * the original unit price before discounts and the line totals before discounts with and without
 * tax, and their tax.
 */
public class ProductExtPrice implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Unit price before discounts. */
    private BigDecimal originalSellPrice;
    /** Tax of the line at original prices. */
    private BigDecimal totalOriginalTaxPrice;
    /** Line total at original prices, tax included. */
    private BigDecimal totalOriginalPriceWithTax;
    /** Line total at original prices, tax excluded. */
    private BigDecimal totalOriginalPriceWithoutTax;

    public ProductExtPrice() {
    }

    public BigDecimal getOriginalSellPrice() {
        return originalSellPrice;
    }

    public void setOriginalSellPrice(BigDecimal originalSellPrice) {
        this.originalSellPrice = originalSellPrice;
    }

    public BigDecimal getTotalOriginalTaxPrice() {
        return totalOriginalTaxPrice;
    }

    public void setTotalOriginalTaxPrice(BigDecimal totalOriginalTaxPrice) {
        this.totalOriginalTaxPrice = totalOriginalTaxPrice;
    }

    public BigDecimal getTotalOriginalPriceWithTax() {
        return totalOriginalPriceWithTax;
    }

    public void setTotalOriginalPriceWithTax(BigDecimal totalOriginalPriceWithTax) {
        this.totalOriginalPriceWithTax = totalOriginalPriceWithTax;
    }

    public BigDecimal getTotalOriginalPriceWithoutTax() {
        return totalOriginalPriceWithoutTax;
    }

    public void setTotalOriginalPriceWithoutTax(BigDecimal totalOriginalPriceWithoutTax) {
        this.totalOriginalPriceWithoutTax = totalOriginalPriceWithoutTax;
    }
}
