/*
 * Mutable holder for one productUnitExchange row. For one product uid and one unit uid, it stores
 * an exchange quantity and three int switches: base, request and enable. Nothing checks that a
 * product has exactly one base unit or that quantities are positive.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table productUnitExchange.
 */
public class SyncProductUnitExchange extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private long productUid;
    /**
     * Matched against SyncProductUnit.uid, which is also a long, to find the unit this exchange
     * uses.
     */
    private long productUnitUid;
    /**
     * BigDecimal, so fractional quantities such as 0.5 or 2.25 stay exact. It reads null until
     * set.
     */
    private BigDecimal exchangeQuantity;
    /**
     * The switches are ints, not booleans. Nothing limits them to 0 and 1.
     */
    private int isBase;
    private int isRequest;
    private int enable;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
