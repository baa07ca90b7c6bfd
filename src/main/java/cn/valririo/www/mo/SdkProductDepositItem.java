/*
 * One line of a deposit document: the product uid, the quantity stored or taken, an optional
 * business unit and a remark, with accessors only.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class SdkProductDepositItem {
    /**
     * BigDecimal keeps fractional quantities exact; it is null until set.
     */
    private BigDecimal depositQuantity;
    private long productUid;
    private Long productUnitUid; // 业务单位，普通商品该字段为null
    private String remark;

    public BigDecimal getDepositQuantity() {
        return depositQuantity;
    }

    public long getProductUid() {
        return productUid;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public String getRemark() {
        return remark;
    }

    public void setDepositQuantity(BigDecimal depositQuantity) {
        this.depositQuantity = depositQuantity;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
