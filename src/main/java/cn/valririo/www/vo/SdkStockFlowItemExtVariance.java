/*
 * Holds one stock flow line: barcode, product name, a long productUid, and BigDecimal sellPrice
 * and updateStock, with no behavior beyond its accessors.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkStockFlowItemExtVariance implements Serializable {
    private static final long serialVersionUID = 1L;

    private String barcode;
    private String productName;
    private BigDecimal sellPrice;
    /**
     * updateStock and sellPrice are null until set, so code computing a line value such as 3 ×
     * 2.50 = 7.50 must check both first; calling multiply on null or passing null to it throws
     * NullPointerException.
     */
    private BigDecimal updateStock;
    private long productUid;

    public SdkStockFlowItemExtVariance() {
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getUpdateStock() {
        return updateStock;
    }

    public void setUpdateStock(BigDecimal updateStock) {
        this.updateStock = updateStock;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
