/*
 * Per-product sorting total that holds a product uid, a quantity, a unit name and a product name.
 * Equality and hashing use only productUid, so a set or map keeps one task per product whatever
 * its quantity or names.
 */
package cn.valririo.www.mo.sorting;

import java.math.BigDecimal;

public class SortingProductTask {
    /**
     * A primitive long, so an unset task has uid 0 and equals any other unset task.
     */
    private long productUid;
    private BigDecimal qty;
    private String unitName;
    private String productName;

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o != null && SortingProductTask.class == o.getClass()) {
            SortingProductTask other = (SortingProductTask) o;
            if(productUid != other.productUid) return false;
            return true;
        }
        return false;
    }

    public String getProductName() {
        return productName;
    }

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public String getUnitName() {
        return unitName;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit uid into an int with the same formula as Long.hashCode. For example,
        // uid 5 gives 5, and uid 2^32 gives 1.
        return (int) (productUid ^ (productUid >>> 32));
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
