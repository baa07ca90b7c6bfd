/*
 * Holds one item of a point exchange rule: customerPointExchangeRuleUid links it by uid to a rule,
 * and giftQuantity, pointToExchange and amountToExchange give this item's quantity and costs. The
 * accessors only store and return values, with no check that the linked rule exists or that
 * quantities are positive.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table customerpointexchangeruleitem.
 */
public class SyncCustomerPointExchangeRuleItem extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    private long customerPointExchangeRuleUid;
    /**
     * BigDecimal, so quantities such as 0.5 are held exactly; null until set.
     */
    private BigDecimal giftQuantity;
    private BigDecimal pointToExchange;
    /**
     * Null until set; nothing requires the points, the amount or both to be present.
     */
    private BigDecimal amountToExchange;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCustomerPointExchangeRuleUid() {
        return customerPointExchangeRuleUid;
    }

    public void setCustomerPointExchangeRuleUid(long customerPointExchangeRuleUid) {
        this.customerPointExchangeRuleUid = customerPointExchangeRuleUid;
    }

    public BigDecimal getGiftQuantity() {
        return giftQuantity;
    }

    public void setGiftQuantity(BigDecimal giftQuantity) {
        this.giftQuantity = giftQuantity;
    }

    public BigDecimal getPointToExchange() {
        return pointToExchange;
    }

    public void setPointToExchange(BigDecimal pointToExchange) {
        this.pointToExchange = pointToExchange;
    }

    public BigDecimal getAmountToExchange() {
        return amountToExchange;
    }

    public void setAmountToExchange(BigDecimal amountToExchange) {
        this.amountToExchange = amountToExchange;
    }
}
