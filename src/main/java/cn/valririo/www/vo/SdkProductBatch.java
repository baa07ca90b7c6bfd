/*
 * Pairs a synced product batch with a quantity in a serializable holder, built either empty and
 * filled through setters, or in one step by the two-argument constructor.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncProductBatch;
import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductBatch implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal qty;
    /**
     * Java serialization of this object succeeds only if the referenced SyncProductBatch is itself
     * serializable whenever it is non-null.
     */
    private SyncProductBatch productBatch;

    public SdkProductBatch() {
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public SyncProductBatch getProductBatch() {
        return productBatch;
    }

    public void setProductBatch(SyncProductBatch productBatch) {
        this.productBatch = productBatch;
    }
    /**
     * Stores both references exactly as given, with no null check and no copy.
     */
    public SdkProductBatch(SyncProductBatch productBatch, BigDecimal qty) {
        this.productBatch = productBatch;
        this.qty = qty;
    }

}
