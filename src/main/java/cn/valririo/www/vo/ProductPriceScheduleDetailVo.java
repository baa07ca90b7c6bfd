/*
 * A serializable row for a scheduled price change of one product, named and barcoded. It holds the
 * old sell price, the preset price and the execution time as a string.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductPriceScheduleDetailVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as a String, so no date parsing or validation happens here; the format is whatever the
     * caller set.
     */
    private String executionTime;
    /**
     * Both prices are BigDecimal and start null. Compare them with compareTo, since equals also
     * compares scale.
     */
    private BigDecimal oldSellPrice;
    private BigDecimal presetPrice;
    private String productBarcode;
    private String productName;

    public ProductPriceScheduleDetailVo() {
    }

    public String getExecutionTime() {
        return executionTime;
    }

    public void setExecutionTime(String executionTime) {
        this.executionTime = executionTime;
    }

    public BigDecimal getOldSellPrice() {
        return oldSellPrice;
    }

    public void setOldSellPrice(BigDecimal oldSellPrice) {
        this.oldSellPrice = oldSellPrice;
    }

    public BigDecimal getPresetPrice() {
        return presetPrice;
    }

    public void setPresetPrice(BigDecimal presetPrice) {
        this.presetPrice = presetPrice;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
