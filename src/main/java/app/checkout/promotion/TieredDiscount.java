/*
 * A SaleContainer holding a threshold, a range id, a maximum discount and an apply count. It does
 * not override getKind.
 */
package app.checkout.promotion;

import java.math.BigDecimal;

public class TieredDiscount extends SaleContainer {

    private BigDecimal threshold;
    private Long rangeId;
    private BigDecimal maxDiscount;
    /**
     * All four fields are boxed and start null until their setters run.
     */
    private Integer applyCount;

    public TieredDiscount() {
    }

    public Integer getApplyCount() {
        return this.applyCount;
    }

    public void setThreshold(BigDecimal threshold) {
        this.threshold = threshold;
    }

    public void setRangeId(Long rangeId) {
        this.rangeId = rangeId;
    }

    public void setMaxDiscount(BigDecimal maxDiscount) {
        this.maxDiscount = maxDiscount;
    }

    public void setApplyCount(Integer applyCount) {
        this.applyCount = applyCount;
    }

    public BigDecimal getThreshold() {
        return this.threshold;
    }

    public Long getRangeId() {
        return this.rangeId;
    }

    public BigDecimal getMaxDiscount() {
        return this.maxDiscount;
    }

    public void setExtraLong(long param) {
    }

}
