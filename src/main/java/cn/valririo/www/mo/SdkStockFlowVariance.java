/*
 * Carries the actual quantities recorded for one product in a stock flow: the main quantity, the
 * gift part and, for serial-numbered products, the list of serial numbers. It has accessors only,
 * and nothing here ties the size of the serial list to the quantity.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkStockFlowVariance implements Serializable {

    private static final long serialVersionUID = 3324090700427275073L;
    private long productUid;
    private BigDecimal actualQuantity; // 卖出数量
    private BigDecimal actualGiftQuantity; // 卖出赠送部分
    /** Serial numbers actually received (serial-number products). */
    private java.util.List<String> actualSns;

    public java.util.List<String> getActualSns() {
        return actualSns;
    }

    public void setActualSns(java.util.List<String> actualSns) {
        this.actualSns = actualSns;
    }

    public BigDecimal getActualGiftQuantity() {
        return actualGiftQuantity;
    }

    public BigDecimal getActualQuantity() {
        return actualQuantity;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setActualGiftQuantity(BigDecimal actualGiftQuantity) {
        this.actualGiftQuantity = actualGiftQuantity;
    }

    public void setActualQuantity(BigDecimal actualQuantity) {
        this.actualQuantity = actualQuantity;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
