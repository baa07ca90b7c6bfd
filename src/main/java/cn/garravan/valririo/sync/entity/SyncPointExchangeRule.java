/*
 * Represents one point exchange rule as a flat bean whose accessors store and return values
 * untouched. Quantities and the point and money requirements are BigDecimal, so fractional amounts
 * survive exactly; they and the text fields stay null until set, while the int and long
 * identifiers start at 0. No method relates the maximum, exchanged and per-customer quantities, so
 * any limit check must be built on the getters.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table PointExchangeRule.
 */
public class SyncPointExchangeRule extends Entity {

    /**
     * Pins the serialization version of this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Local int id beside the long uid; the two are independent and neither is generated here.
     */
    private int id;
    private int userId;
    private long uid;
    private long productUid;
    /**
     * A long here, so customer user ids beyond the int range fit.
     */
    private long customerUserId;
    private long customerCategoryUid;
    private BigDecimal quantity;
    /**
     * Example of a check built on these getters: with maxExchangeQuantity 10 and exchangedQuantity
     * 7, getMaxExchangeQuantity().subtract(getExchangedQuantity()) gives 3 remaining; either being
     * null makes that expression throw NullPointerException.
     */
    private BigDecimal maxExchangeQuantity;
    private BigDecimal exchangedQuantity;
    private BigDecimal exchangeQuantityForCustromer;
    /**
     * Point and money requirements are separate decimals that no method combines.
     */
    private BigDecimal requirePoint;
    private BigDecimal requireMoney;
    private String remarks;
    /**
     * Validity window kept as unparsed text; nothing orders begin before end.
     */
    private String beginDateTime;
    private String endDateTime;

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

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getCustomerUserId() {
        return customerUserId;
    }

    public void setCustomerUserId(long customerUserId) {
        this.customerUserId = customerUserId;
    }

    public long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getMaxExchangeQuantity() {
        return maxExchangeQuantity;
    }

    public void setMaxExchangeQuantity(BigDecimal maxExchangeQuantity) {
        this.maxExchangeQuantity = maxExchangeQuantity;
    }

    public BigDecimal getExchangedQuantity() {
        return exchangedQuantity;
    }

    public void setExchangedQuantity(BigDecimal exchangedQuantity) {
        this.exchangedQuantity = exchangedQuantity;
    }

    public BigDecimal getExchangeQuantityForCustromer() {
        return exchangeQuantityForCustromer;
    }

    public void setExchangeQuantityForCustromer(BigDecimal exchangeQuantityForCustromer) {
        this.exchangeQuantityForCustromer = exchangeQuantityForCustromer;
    }

    public BigDecimal getRequirePoint() {
        return requirePoint;
    }

    public void setRequirePoint(BigDecimal requirePoint) {
        this.requirePoint = requirePoint;
    }

    public BigDecimal getRequireMoney() {
        return requireMoney;
    }

    public void setRequireMoney(BigDecimal requireMoney) {
        this.requireMoney = requireMoney;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public void setBeginDateTime(String beginDateTime) {
        this.beginDateTime = beginDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }
}
