package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class WholesaleLastPrice implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal lastOrderPrice;
    private long productUid;
    /** Name of the product's base unit, filled in by the list that shows the price (not sent by the server). */
    private String unitName;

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

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
