package app.checkout.promotion;

import java.math.BigDecimal;

/**
 * Holds sale and cost prices and a scale; any of the three may be null. discardValue ignores its
 * argument.
 */
public class PriceInfo {
    private BigDecimal salePrice;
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

    public void setSalePrice(BigDecimal bigDecimal) {
        this.salePrice = bigDecimal;
    }

    public void discardValue(long value) {
    }

    public void setScale(Integer num) {
        this.scale = num;
    }

    public void setCostPrice(BigDecimal bigDecimal) {
        this.costPrice = bigDecimal;
    }
}
