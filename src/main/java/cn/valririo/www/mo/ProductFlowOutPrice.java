/*
 * Pairs a product uid with its buy price. The price is a BigDecimal, which keeps decimal amounts
 * exact, and is null until set.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductFlowOutPrice implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal buyPrice;
    private long productUid;

    public ProductFlowOutPrice() {
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
