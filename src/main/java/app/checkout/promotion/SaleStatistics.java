package app.checkout.promotion;

import app.checkout.util.MoneyUtils;

import java.math.BigDecimal;

/**
 * Running counts and totals for sales. The int counts start at 0, while the BigDecimal totals and
 * Integer counts start null, so any sum over them must handle null.
 */
public class SaleStatistics implements ShopConfig {
    private int totalCount;
    private BigDecimal grossTotal;
    private BigDecimal cashTotal;
    private BigDecimal cardTotal;
    private BigDecimal otherTotal;
    private int returnCount;
    private int refundCount;
    private int voidCount;
    private BigDecimal revenue;
    private BigDecimal changeTotal;
    /**
     * Unlike the int counts, itemCount and customerCount may be null.
     */
    private Integer itemCount;
    private Integer customerCount;
    /**
     * flagMode defaults to 0 and has no getter, so hasFlagOne is its only reader and stays false
     * until setFlagMode(1).
     */
    private int flagMode;
    private long lastSaleTime;
    private int discountCount;

    public void setOtherTotal(BigDecimal bigDecimal) {
        this.otherTotal = bigDecimal;
    }

    public void setDiscountCount(int i) {
        this.discountCount = i;
    }

    public void setCustomerCount(Integer num) {
        this.customerCount = num;
    }

    public void setLastSaleTime(long j) {
        this.lastSaleTime = j;
    }

    public Integer getItemCount() {
        return this.itemCount;
    }

    public BigDecimal getRevenue() {
        return this.revenue;
    }

    public BigDecimal getChangeTotal() {
        return this.changeTotal;
    }

    public int getReturnCount() {
        return this.returnCount;
    }

    public int getRefundCount() {
        return this.refundCount;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public BigDecimal getGrossTotal() {
        return this.grossTotal;
    }

    public BigDecimal getCashTotal() {
        return this.cashTotal;
    }

    public BigDecimal getCardTotal() {
        return this.cardTotal;
    }

    public int getVoidCount() {
        return this.voidCount;
    }

    public BigDecimal getOtherTotal() {
        return this.otherTotal;
    }

    public int getDiscountCount() {
        return this.discountCount;
    }

    public Integer getCustomerCount() {
        return this.customerCount;
    }

    public long getLastSaleTime() {
        return this.lastSaleTime;
    }

    /**
     * Only a flagMode of exactly 1 gives true.
     */
    public boolean hasFlagOne() {
        return MoneyUtils.isEqual(1, this.flagMode);
    }

    public void setItemCount(Integer num) {
        this.itemCount = num;
    }

    public void setRevenue(BigDecimal bigDecimal) {
        this.revenue = bigDecimal;
    }

    public void setChangeTotal(BigDecimal bigDecimal) {
        this.changeTotal = bigDecimal;
    }

    public void setFlagMode(int i) {
        this.flagMode = i;
    }

    public void setReturnCount(int i) {
        this.returnCount = i;
    }

    public void setRefundCount(int i) {
        this.refundCount = i;
    }

    public void setTotalCount(int i) {
        this.totalCount = i;
    }

    public void setGrossTotal(BigDecimal bigDecimal) {
        this.grossTotal = bigDecimal;
    }

    public void setCashTotal(BigDecimal bigDecimal) {
        this.cashTotal = bigDecimal;
    }

    public void setCardTotal(BigDecimal bigDecimal) {
        this.cardTotal = bigDecimal;
    }

    public void setVoidCount(int i) {
        this.voidCount = i;
    }
}
