package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class WholesaleLastPrice implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal lastOrderPrice;
    private long productUid;

    public WholesaleLastPrice() {
    }

    public BigDecimal getLastOrderPrice() {
        return lastOrderPrice;
    }

    public void setLastOrderPrice(BigDecimal lastOrderPrice) {
        this.lastOrderPrice = lastOrderPrice;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
