/*
 * Describes one line of a request: a product uid and name, the unit it is counted in (uid, name
 * and unit price), a buy price and a quantity. All amounts are BigDecimal values stored exactly as
 * given.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductRequestItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Kept apart from productUnitPrice, so one line carries both prices independently.
     */
    private BigDecimal productBuyPrice;
    private String productName;
    private long productUid;
    private String productUnitName;
    private BigDecimal productUnitPrice;
    /**
     * A primitive long, so it reads 0 when it was never set.
     */
    private long productUnitUid;
    /**
     * Null until set; BigDecimal keeps scale, so quantities 2 and 2.0 are equal by compareTo but
     * not by equals.
     */
    private BigDecimal quantity;

    public SdkProductRequestItem() {
    }

    public BigDecimal getProductBuyPrice() {
        return productBuyPrice;
    }

    public void setProductBuyPrice(BigDecimal productBuyPrice) {
        this.productBuyPrice = productBuyPrice;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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

    public BigDecimal getProductUnitPrice() {
        return productUnitPrice;
    }

    public void setProductUnitPrice(BigDecimal productUnitPrice) {
        this.productUnitPrice = productUnitPrice;
    }

    public long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }
}
