/*
 * Serializable line of a stock-in flow: product uid, name, barcode and category, the unit it is
 * counted in, quantity, buying and selling prices, the supplier and a list of serial numbers. The
 * nine-argument constructor fills the product, category, quantity, price and supplier fields,
 * while productUnitName, productUnitUid and sns are filled only through their setters. No method
 * derives one field from another.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class StockFlowsInItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String productUnitName;
    /**
     * Boxed Long, unlike productUid and categoryUid, so it can hold null as well as 0; unboxing a
     * null into a long throws NullPointerException.
     */
    private Long productUnitUid;
    private long productUid;
    private String productName;
    private long categoryUid;
    /**
     * qty, buyPrice and sellPrice stay null until set; the class computes no line total such as
     * qty times buyPrice.
     */
    private BigDecimal qty;
    private BigDecimal buyPrice;
    private long supplierUid;
    private String supplierName;
    private String barcode;
    private BigDecimal sellPrice;
    /** Serial numbers of the product units taken in. */
    private List<String> sns;

    public StockFlowsInItem() {
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public long getSupplierUid() {
        return supplierUid;
    }

    public void setSupplierUid(long supplierUid) {
        this.supplierUid = supplierUid;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }
    /** One product line of a stock-in flow. */
    public StockFlowsInItem(long productUid, String productName, long categoryUid, BigDecimal qty, BigDecimal buyPrice,
                            long supplierUid, String supplierName, String barcode, BigDecimal sellPrice) {
        // Parameters are assigned one to one without checks; qty, buyPrice and sellPrice are all
        // BigDecimal, and productUid, categoryUid and supplierUid all long, so passing them by
        // position needs care, as a swap still compiles.
        this.productUid = productUid;
        this.productName = productName;
        this.categoryUid = categoryUid;
        this.qty = qty;
        this.buyPrice = buyPrice;
        this.supplierUid = supplierUid;
        this.supplierName = supplierName;
        this.barcode = barcode;
        this.sellPrice = sellPrice;
    }

    public List<String> getSns() {
        return sns;
    }

    /**
     * Keeps the caller's list reference, so entries added to it afterwards appear here too.
     */
    public void setSns(List<String> sns) {
        this.sns = sns;
    }

}
