/*
 * Summarises one product's line on a downloaded receipt used to rebuild a sale: uid, barcode,
 * name, attribute text, quantity, amount and category name. Equality rests on productUid alone, so
 * a set or map of these keeps one entry per product regardless of quantity or amount.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

// 下载小票补建实体
public class SdkSaleProduct implements Serializable {

    private static final long serialVersionUID = 168097440383356453L;
    private long productUid;
    private String barcode;
    private String productName;
    private String attr;
    private BigDecimal qty;
    private BigDecimal amount;
    private String categoryName;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // An exact class match, so a subclass instance is never equal to this class even with the
        // same uid.
        if (!obj.getClass().equals(SdkSaleProduct.class)) {
            return false;
        }

        // Only productUid counts: two lines for uid 42 with quantities 1 and 3 are equal, so
        // adding both to a HashSet keeps the first and drops the second.
        if (this.productUid == ((SdkSaleProduct) obj).productUid) {
            return true;
        }

        return false;
    }

    /**
     * Folds the 64-bit uid as Long.hashCode does, matching equals since both read only productUid.
     */
    @Override
    public int hashCode() {
        return (int) (productUid ^ (productUid >>> 32));
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getAttr() {
        return attr;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getCategoryName() {
        return categoryName;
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

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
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
}
