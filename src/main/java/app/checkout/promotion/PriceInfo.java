/*
 * Holds a sale price, a cost price and an Integer scale as independent mutable fields. Nothing
 * here applies the scale to either price.
 */
package app.checkout.promotion;

import java.math.BigDecimal;

public class PriceInfo {
    private BigDecimal salePrice;
    /**
     * Boxed, so null means no scale was set.
     */
    private Integer scale;
    private BigDecimal costPrice;

    public BigDecimal getSalePrice() {
        return this.salePrice;
    }

    public Integer getScale() {
        return this.scale;
    }

    public BigDecimal getCostPrice() {
        return this.costPrice;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public void discardValue(long value) {
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }

    public void setCostPrice(BigDecimal costPrice) {
        this.costPrice = costPrice;
    }
}
