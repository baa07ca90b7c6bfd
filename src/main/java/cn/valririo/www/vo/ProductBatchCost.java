/*
 * A serializable record that links a product uid to one batch, known by both a uid and a batch
 * number, with a BigDecimal cost for that batch.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductBatchCost implements Serializable {
    private static final long serialVersionUID = 1L;

    private String batchNo;
    private long batchUid;
    /**
     * Null until set. BigDecimal keeps exact decimal values, and its equals also compares scale,
     * so 1.0 and 1.00 are not equal.
     */
    private BigDecimal cost;
    private long productUid;

    public ProductBatchCost() {
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public long getBatchUid() {
        return batchUid;
    }

    public void setBatchUid(long batchUid) {
        this.batchUid = batchUid;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
