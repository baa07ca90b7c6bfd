/*
 * Serializable summary of figures over a start and end date: BigDecimal totals per channel,
 * in-store counts and an average, and a list of per-pay-method totals held in the nested
 * CustomPaymethodTotalAmount class. Every value is stored as set, and no getter computes one
 * figure from another, so a total matches its parts only if whoever filled the object made it so.
 * Counts use Integer rather than int, so an absent count stays null instead of reading 0.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class CashierSummaryDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each entry pairs a pay method code with a total; nothing here stops two entries having the
     * same code, and the list may be null.
     */
    private List<CashierSummaryDetail.CustomPaymethodTotalAmount> customPaymethodTotalAmounts;
    private String endDate;
    /**
     * The average is its own field and is not derived from inStoreSpendTotalAmount and
     * inStorePeopleCount; for example, 300 spent by 4 people reads 75 only if the setter was given
     * 75.
     */
    private BigDecimal inStoreAverageSpend;
    /**
     * Boxed Integer: callers must check for null before unboxing, or an unset count throws
     * NullPointerException on auto-unboxing.
     */
    private Integer inStorePeopleCount;
    private BigDecimal inStoreSpendTotalAmount;
    private Integer inStoreTicketCount;
    private Integer outStoreTicketCount;
    private String startDate;
    /**
     * Every BigDecimal total defaults to null, not zero, so adding them together needs a null
     * check first.
     */
    private BigDecimal totalAmount;
    private BigDecimal totalAmountCard;
    private BigDecimal totalAmountCash;
    private BigDecimal totalAmountPassProduct;
    private BigDecimal totalAmountSavingCard;
    private BigDecimal totalGiftMoney;
    private BigDecimal totalProfit;
    /**
     * The quantity is a BigDecimal rather than an integer count, so it can hold fractional
     * quantities.
     */
    private BigDecimal totalQuantity;
    private BigDecimal totalRechargeMoney;

    public CashierSummaryDetail() {
    }

    public List<CashierSummaryDetail.CustomPaymethodTotalAmount> getCustomPaymethodTotalAmounts() {
        return customPaymethodTotalAmounts;
    }

    public void setCustomPaymethodTotalAmounts(List<CashierSummaryDetail.CustomPaymethodTotalAmount> customPaymethodTotalAmounts) {
        this.customPaymethodTotalAmounts = customPaymethodTotalAmounts;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public BigDecimal getInStoreAverageSpend() {
        return inStoreAverageSpend;
    }

    public void setInStoreAverageSpend(BigDecimal inStoreAverageSpend) {
        this.inStoreAverageSpend = inStoreAverageSpend;
    }

    public Integer getInStorePeopleCount() {
        return inStorePeopleCount;
    }

    public void setInStorePeopleCount(Integer inStorePeopleCount) {
        this.inStorePeopleCount = inStorePeopleCount;
    }

    public BigDecimal getInStoreSpendTotalAmount() {
        return inStoreSpendTotalAmount;
    }

    public void setInStoreSpendTotalAmount(BigDecimal inStoreSpendTotalAmount) {
        this.inStoreSpendTotalAmount = inStoreSpendTotalAmount;
    }

    public Integer getInStoreTicketCount() {
        return inStoreTicketCount;
    }

    public void setInStoreTicketCount(Integer inStoreTicketCount) {
        this.inStoreTicketCount = inStoreTicketCount;
    }

    public Integer getOutStoreTicketCount() {
        return outStoreTicketCount;
    }

    public void setOutStoreTicketCount(Integer outStoreTicketCount) {
        this.outStoreTicketCount = outStoreTicketCount;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalAmountCard() {
        return totalAmountCard;
    }

    public void setTotalAmountCard(BigDecimal totalAmountCard) {
        this.totalAmountCard = totalAmountCard;
    }

    public BigDecimal getTotalAmountCash() {
        return totalAmountCash;
    }

    public void setTotalAmountCash(BigDecimal totalAmountCash) {
        this.totalAmountCash = totalAmountCash;
    }

    public BigDecimal getTotalAmountPassProduct() {
        return totalAmountPassProduct;
    }

    public void setTotalAmountPassProduct(BigDecimal totalAmountPassProduct) {
        this.totalAmountPassProduct = totalAmountPassProduct;
    }

    public BigDecimal getTotalAmountSavingCard() {
        return totalAmountSavingCard;
    }

    public void setTotalAmountSavingCard(BigDecimal totalAmountSavingCard) {
        this.totalAmountSavingCard = totalAmountSavingCard;
    }

    public BigDecimal getTotalGiftMoney() {
        return totalGiftMoney;
    }

    public void setTotalGiftMoney(BigDecimal totalGiftMoney) {
        this.totalGiftMoney = totalGiftMoney;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public BigDecimal getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(BigDecimal totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public BigDecimal getTotalRechargeMoney() {
        return totalRechargeMoney;
    }

    public void setTotalRechargeMoney(BigDecimal totalRechargeMoney) {
        this.totalRechargeMoney = totalRechargeMoney;
    }

    /**
     * Pair of a boxed pay method code and its BigDecimal total; being static, it holds no
     * reference to an outer summary and can be serialized on its own.
     */
    public static class CustomPaymethodTotalAmount implements Serializable {
        /**
         * Integer, so a missing code stays null rather than 0, and unboxing it to int throws when
         * it is null.
         */
        private Integer payMethodCode;
        private BigDecimal totalAmount;

        public Integer getPayMethodCode() {
            return payMethodCode;
        }

        public void setPayMethodCode(Integer payMethodCode) {
            this.payMethodCode = payMethodCode;
        }

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(BigDecimal totalAmount) {
            this.totalAmount = totalAmount;
        }


    }
}
