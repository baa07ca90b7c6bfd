/*
 * Holds the current and previous price of one product in one unit, identified by barcode, product
 * uid and unit name. With no constructor, every reference field starts null and `productUid`
 * starts at 0 until the setters fill them.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 商品当前价格
 */

public class SdkCurrentPrice implements Serializable {

    private static final long serialVersionUID = 9216836908414063187L;
    private String productBarcode;
    private long productUid;
    private String unitName;
    /**
     * Null until set, so callers comparing it with `oldPrice` must check both values first.
     */
    private BigDecimal currentPrice;
    private BigDecimal oldPrice;

    public BigDecimal getCurrentPrice() {
        return currentPrice;
    }

    public BigDecimal getOldPrice() {
        return oldPrice;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public long getProductUid() {
        return productUid;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setCurrentPrice(BigDecimal currentPrice) {
        this.currentPrice = currentPrice;
    }

    /**
     * No check ties this value to `currentPrice`; the two can be set in any order and may be
     * equal.
     */
    public void setOldPrice(BigDecimal oldPrice) {
        this.oldPrice = oldPrice;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
