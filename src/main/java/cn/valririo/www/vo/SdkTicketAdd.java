/*
 * Gathers the data for one ticket: cashier and customer uids, totals and fees, point and card
 * usage, payments, SdkTicketAddItem lines, guider data, a stock flow, table and meal-fee objects
 * and several flags, as a serializable bean. Only a no-argument constructor exists, so every field
 * starts at its default and is filled through setters. The class performs no computation, so
 * totals, profit and rounding arrive already worked out. Unlike SdkTicket, it refers to the
 * cashier and customer by uid only.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.SdkSaleGuider;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkTicketAdd implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stored as an int, not a boolean, and starts at 0; the class does not limit it to 0 or 1.
     */
    private int alreadyCalculatePointToMoney;
    /**
     * cashierUid and customerUid are primitive long, so an unset uid reads as 0 and cannot be told
     * apart from a real 0.
     */
    private long cashierUid;
    private BigDecimal creditAmount;
    /**
     * customerMoney, customerPoint, customerRewardPoint and moneyFromCustomerPoint are separate
     * BigDecimal values; nothing here recalculates one from another.
     */
    private BigDecimal customerMoney;
    private BigDecimal customerPoint;
    private BigDecimal customerRewardPoint;
    private long customerUid;
    /**
     * A String; nothing here parses or checks its format.
     */
    private String datetime;
    private BigDecimal discount;
    /**
     * externalOrderNo, localOrderNo, webOrderNo and sn are four separate Strings with no format
     * check and no link between them.
     */
    private String externalOrderNo;
    private BigDecimal extraCharge;
    private BigDecimal gratuity;
    /**
     * A boxed Long, so it can be null, unlike the primitive uids; this single uid is independent
     * of saleGuiderList and of the guider data on each item.
     */
    private Long guiderUid;
    /**
     * hangOrderTempUids and userTicketTagUidList are lists of boxed Long, so they may contain null
     * elements; setters keep the caller's list without copying.
     */
    private List<Long> hangOrderTempUids;
    private String localOrderNo;
    /**
     * locked and refund start at 0 like the matching fields in SdkTicket.
     */
    private int locked;
    private BigDecimal moneyFromCustomerPoint;
    private Integer peopleNum;
    private int pointExchangeQuantity;
    private long pointExchangeRuleUid;
    private int pointExchangeRuleUserId;
    /**
     * Each list field here is null until set, not empty; code iterating prepaidCardCostList,
     * shoppingCardCostList, sdkTicketpayments or ticketItems must check for null first.
     */
    private List<PrepaidCardCost> prepaidCardCostList;
    private int refund;
    private String remark;
    /**
     * The int reversed and the boolean reversedFlag are stored separately; setting one never
     * changes the other, so callers keep them consistent themselves.
     */
    private int reversed;
    private boolean reversedFlag;
    private BigDecimal rounding;
    /**
     * Holds SdkSaleGuider objects from another package, kept by reference like every list field in
     * the class.
     */
    private List<SdkSaleGuider> saleGuiderList;
    private SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder;
    private List<SdkTicketPayment> sdkTicketpayments;
    /**
     * Reads 0 when unset, the same as uid.
     */
    private long sellTicketUid;
    private BigDecimal serviceFee;
    private BigDecimal shippingFee;
    private List<ShoppingCardCost> shoppingCardCostList;
    private String sn;
    /**
     * Boxed Integer like peopleNum, so both may be null and throw NullPointerException when
     * unboxed.
     */
    private Integer spendOutStore;
    /**
     * stockFlow, ticketMealFee, ticketOnTable and the coupon-fee object at the end are single
     * optional references that start null and are shared, not copied, by their setters.
     */
    private TicketStockFlowDto stockFlow;
    private BigDecimal taxFee;
    /**
     * Holds SdkTicketAddItem lines whose own totals are not summed into totalAmount or totalProfit
     * here.
     */
    private List<SdkTicketAddItem> ticketItems;
    private SdkTicketMealFee ticketMealFee;
    private TicketOnTable ticketOnTable;
    private BigDecimal totalAmount;
    private BigDecimal totalProfit;
    private long uid;
    /**
     * An int counter that starts at 0; nothing in this class increments it, so it changes only
     * through setUploadCount.
     */
    private int uploadCount;
    private List<Long> userTicketTagUidList;
    private String webOrderNo;
    private WechatCouponFee wechatCouponFee;

    public SdkTicketAdd() {
    }

    public int getAlreadyCalculatePointToMoney() {
        return alreadyCalculatePointToMoney;
    }

    public void setAlreadyCalculatePointToMoney(int alreadyCalculatePointToMoney) {
        this.alreadyCalculatePointToMoney = alreadyCalculatePointToMoney;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public BigDecimal getCustomerMoney() {
        return customerMoney;
    }

    public void setCustomerMoney(BigDecimal customerMoney) {
        this.customerMoney = customerMoney;
    }

    public BigDecimal getCustomerPoint() {
        return customerPoint;
    }

    public void setCustomerPoint(BigDecimal customerPoint) {
        this.customerPoint = customerPoint;
    }

    public BigDecimal getCustomerRewardPoint() {
        return customerRewardPoint;
    }

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public BigDecimal getExtraCharge() {
        return extraCharge;
    }

    public void setExtraCharge(BigDecimal extraCharge) {
        this.extraCharge = extraCharge;
    }

    public BigDecimal getGratuity() {
        return gratuity;
    }

    public void setGratuity(BigDecimal gratuity) {
        this.gratuity = gratuity;
    }

    public Long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(Long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public List<Long> getHangOrderTempUids() {
        return hangOrderTempUids;
    }

    public void setHangOrderTempUids(List<Long> hangOrderTempUids) {
        this.hangOrderTempUids = hangOrderTempUids;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public BigDecimal getMoneyFromCustomerPoint() {
        return moneyFromCustomerPoint;
    }

    public void setMoneyFromCustomerPoint(BigDecimal moneyFromCustomerPoint) {
        this.moneyFromCustomerPoint = moneyFromCustomerPoint;
    }

    public Integer getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(Integer peopleNum) {
        this.peopleNum = peopleNum;
    }

    public int getPointExchangeQuantity() {
        return pointExchangeQuantity;
    }

    public void setPointExchangeQuantity(int pointExchangeQuantity) {
        this.pointExchangeQuantity = pointExchangeQuantity;
    }

    public long getPointExchangeRuleUid() {
        return pointExchangeRuleUid;
    }

    public void setPointExchangeRuleUid(long pointExchangeRuleUid) {
        this.pointExchangeRuleUid = pointExchangeRuleUid;
    }

    public int getPointExchangeRuleUserId() {
        return pointExchangeRuleUserId;
    }

    public void setPointExchangeRuleUserId(int pointExchangeRuleUserId) {
        this.pointExchangeRuleUserId = pointExchangeRuleUserId;
    }

    public List<PrepaidCardCost> getPrepaidCardCostList() {
        return prepaidCardCostList;
    }

    public void setPrepaidCardCostList(List<PrepaidCardCost> prepaidCardCostList) {
        this.prepaidCardCostList = prepaidCardCostList;
    }

    public int getRefund() {
        return refund;
    }

    public void setRefund(int refund) {
        this.refund = refund;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getReversed() {
        return reversed;
    }

    public void setReversed(int reversed) {
        this.reversed = reversed;
    }

    /**
     * Returns the stored boolean directly; it is false on a new object.
     */
    public boolean getReversedFlag() {
        return reversedFlag;
    }

    public void setReversedFlag(boolean reversedFlag) {
        this.reversedFlag = reversedFlag;
    }

    public BigDecimal getRounding() {
        return rounding;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public List<SdkSaleGuider> getSaleGuiderList() {
        return saleGuiderList;
    }

    public void setSaleGuiderList(List<SdkSaleGuider> saleGuiderList) {
        this.saleGuiderList = saleGuiderList;
    }

    public SdkTicketNextConsumptionReminder getSdkTicketNextConsumptionReminder() {
        return sdkTicketNextConsumptionReminder;
    }

    public void setSdkTicketNextConsumptionReminder(SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder) {
        this.sdkTicketNextConsumptionReminder = sdkTicketNextConsumptionReminder;
    }

    /**
     * Returns the stored list itself, not a copy; adding or removing payments through it changes
     * this object.
     */
    public List<SdkTicketPayment> getSdkTicketpayments() {
        return sdkTicketpayments;
    }

    public void setSdkTicketpayments(List<SdkTicketPayment> sdkTicketpayments) {
        this.sdkTicketpayments = sdkTicketpayments;
    }

    public long getSellTicketUid() {
        return sellTicketUid;
    }

    public void setSellTicketUid(long sellTicketUid) {
        this.sellTicketUid = sellTicketUid;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public BigDecimal getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public List<ShoppingCardCost> getShoppingCardCostList() {
        return shoppingCardCostList;
    }

    public void setShoppingCardCostList(List<ShoppingCardCost> shoppingCardCostList) {
        this.shoppingCardCostList = shoppingCardCostList;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Integer getSpendOutStore() {
        return spendOutStore;
    }

    public void setSpendOutStore(Integer spendOutStore) {
        this.spendOutStore = spendOutStore;
    }

    public TicketStockFlowDto getStockFlow() {
        return stockFlow;
    }

    public void setStockFlow(TicketStockFlowDto stockFlow) {
        this.stockFlow = stockFlow;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public List<SdkTicketAddItem> getTicketItems() {
        return ticketItems;
    }

    public void setTicketItems(List<SdkTicketAddItem> ticketItems) {
        this.ticketItems = ticketItems;
    }

    public SdkTicketMealFee getTicketMealFee() {
        return ticketMealFee;
    }

    public void setTicketMealFee(SdkTicketMealFee ticketMealFee) {
        this.ticketMealFee = ticketMealFee;
    }

    public TicketOnTable getTicketOnTable() {
        return ticketOnTable;
    }

    public void setTicketOnTable(TicketOnTable ticketOnTable) {
        this.ticketOnTable = ticketOnTable;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public List<Long> getUserTicketTagUidList() {
        return userTicketTagUidList;
    }

    public void setUserTicketTagUidList(List<Long> userTicketTagUidList) {
        this.userTicketTagUidList = userTicketTagUidList;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public WechatCouponFee getWechatCouponFee() {
        return wechatCouponFee;
    }

    public void setWechatCouponFee(WechatCouponFee wechatCouponFee) {
        this.wechatCouponFee = wechatCouponFee;
    }
}
