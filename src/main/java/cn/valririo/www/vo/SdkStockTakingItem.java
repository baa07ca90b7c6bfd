/*
 * Holds one element of SdkStockTaking's item list: a product uid, two BigDecimal stock figures, a
 * unit uid and unit name and a remark, with plain getters and setters and no check on any value.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkStockTakingItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * newStock and takingStock are BigDecimal, so both start null and must be set before any
     * arithmetic; nothing here checks that either is non-negative or relates one to the other.
     */
    private BigDecimal newStock;
    private long productUid;
    private String productUnitName;
    private String remark;
    private BigDecimal takingStock;
    /**
     * Boxed Long, unlike productUid, so it can stay null when never set, while productUid reads 0
     * in that case.
     */
    private Long takingStockUnitUid;

    public SdkStockTakingItem() {
    }

    public BigDecimal getNewStock() {
        return newStock;
    }

    public void setNewStock(BigDecimal newStock) {
        this.newStock = newStock;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public BigDecimal getTakingStock() {
        return takingStock;
    }

    public void setTakingStock(BigDecimal takingStock) {
        this.takingStock = takingStock;
    }

    public Long getTakingStockUnitUid() {
        return takingStockUnitUid;
    }

    public void setTakingStockUnitUid(Long takingStockUnitUid) {
        this.takingStockUnitUid = takingStockUnitUid;
    }
}
