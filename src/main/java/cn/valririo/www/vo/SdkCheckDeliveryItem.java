/*
 * A serializable entry in a delivery check: a product uid and the BigDecimal quantity checked for
 * it, used in SdkCheckDelivery's item list.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCheckDeliveryItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; productUid reads 0 when unset.
     */
    private BigDecimal checkQuantity;
    private long productUid;

    public SdkCheckDeliveryItem() {
    }

    public BigDecimal getCheckQuantity() {
        return checkQuantity;
    }

    public void setCheckQuantity(BigDecimal checkQuantity) {
        this.checkQuantity = checkQuantity;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
