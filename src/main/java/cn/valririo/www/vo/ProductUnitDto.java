/*
 * A serializable description of one unit of a product. It holds the unit's uid and the product's
 * uid, a name, a BigDecimal exchange quantity and a case item quantity, and three int fields named
 * enable, isBase and isRequest.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductUnitDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal caseItemProductQuantity;
    /**
     * The flags are ints, not booleans, so they start at 0 and any int value is accepted; what
     * each value means is decided by the callers.
     */
    private int enable;
    /**
     * Null until set; as a BigDecimal, a quantity such as 0.5 stays exact.
     */
    private BigDecimal exchangeQuantity;
    private int isBase;
    private int isRequest;
    private long productUid;
    /**
     * The unit's own uid, separate from productUid; both are primitive longs and read 0 when
     * unset.
     */
    private long productUnitUid;
    private String unitName;

    public ProductUnitDto() {
    }

    public BigDecimal getCaseItemProductQuantity() {
        return caseItemProductQuantity;
    }

    public void setCaseItemProductQuantity(BigDecimal caseItemProductQuantity) {
        this.caseItemProductQuantity = caseItemProductQuantity;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public BigDecimal getExchangeQuantity() {
        return exchangeQuantity;
    }

    public void setExchangeQuantity(BigDecimal exchangeQuantity) {
        this.exchangeQuantity = exchangeQuantity;
    }

    public int getIsBase() {
        return isBase;
    }

    public void setIsBase(int isBase) {
        this.isBase = isBase;
    }

    public int getIsRequest() {
        return isRequest;
    }

    public void setIsRequest(int isRequest) {
        this.isRequest = isRequest;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
