/*
 * Holds aggregate sale figures in one mutable object: counts of sales, returns, refunds, voids and
 * discounts, money totals split by cash, card and other, revenue and change, item and customer
 * counts, the time of the last sale, and a flag mode, exposed through ShopConfig. Every field is
 * set and read independently; nothing here adds the split totals up or checks them against the
 * gross total. hasFlagOne is the only method that interprets a value, by comparing flagMode with 1
 * through MoneyUtils.isEqual.
 */
package app.checkout.promotion;

import app.checkout.util.MoneyUtils;

import java.math.BigDecimal;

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
     * The item and customer counts are boxed and stay null until set, unlike the primitive counts
     * above, which start at 0.
     */
    private Integer itemCount;
    private Integer customerCount;
    /**
     * A primitive int, so it starts at 0 and hasFlagOne is false until setFlagMode changes it.
     */
    private int flagMode;
    /**
     * Stored as a raw long; nothing here fixes its unit.
     */
    private long lastSaleTime;
    private int discountCount;

    public void setOtherTotal(BigDecimal otherTotal) {
        this.otherTotal = otherTotal;
    }

    public void setDiscountCount(int discountCount) {
        this.discountCount = discountCount;
    }

    public void setCustomerCount(Integer customerCount) {
        this.customerCount = customerCount;
    }

    public void setLastSaleTime(long lastSaleTime) {
        this.lastSaleTime = lastSaleTime;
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

    public boolean hasFlagOne() {
        // The primitive flagMode is boxed for the call, so no null case arises.
        return MoneyUtils.isEqual(1, this.flagMode);
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public void setRevenue(BigDecimal revenue) {
        this.revenue = revenue;
    }

    public void setChangeTotal(BigDecimal changeTotal) {
        this.changeTotal = changeTotal;
    }

    public void setFlagMode(int flagMode) {
        this.flagMode = flagMode;
    }

    public void setReturnCount(int returnCount) {
        this.returnCount = returnCount;
    }

    public void setRefundCount(int refundCount) {
        this.refundCount = refundCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setGrossTotal(BigDecimal grossTotal) {
        this.grossTotal = grossTotal;
    }

    public void setCashTotal(BigDecimal cashTotal) {
        this.cashTotal = cashTotal;
    }

    public void setCardTotal(BigDecimal cardTotal) {
        this.cardTotal = cardTotal;
    }

    public void setVoidCount(int voidCount) {
        this.voidCount = voidCount;
    }
}
