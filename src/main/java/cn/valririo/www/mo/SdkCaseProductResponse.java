/*
 * Carries a product's uid with its stock amount, kept as BigDecimal so fractional quantities
 * survive; a serializable bean whose getters and setters simply read and write each field.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCaseProductResponse implements Serializable {
    private static final long serialVersionUID = 3554709673372073427L;
    private long productUid;
    /**
     * Null until setStock is called, so readers should check before doing arithmetic on it.
     */
    private BigDecimal stock;

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }
}
