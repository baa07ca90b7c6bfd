/*
 * Serializable record of one sale ticket built around an SdkTicket: payments, take and change
 * money, customer balance and points, coupon, prepaid card, shopping card and subsidy costs, order
 * source and contact fields, reversal data, guiders, tables, and print and send states. Only the
 * seven-argument constructor and the setters fill it; the constructor sets the SdkTicket, take and
 * change money, customer balance and point, and sent and printed states, leaving the rest null or
 * 0. A nested enum, PayMothor, holds payment method labels. Nothing is computed; each field is
 * stored as given.
 */
package cn.valririo.www.mo;

import app.data.dao.SerializableStub;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.SubsidyAmount;
import cn.valririo.www.vo.TicketCustomerPassProductCostPrint;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Ticket implements Serializable {
    /**
     * Java serialization compares this value with the one stored in a stream, so changing it makes
     * tickets written earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * An int rather than a boolean; this class attaches no meaning to particular values, and it
     * reads 0 until set.
     */
    private int alreadyCalculatePointToMoney;
    /**
     * BigDecimal fields such as this one are null until set, so arithmetic on them needs a null
     * check first; the class itself does not add or compare them.
     */
    private BigDecimal appliedMoneyFromCustomerPoint;
    private String cashCouponPaySummary;
    /**
     * Stored apart from takeMoney; nothing here derives change from take money and the ticket
     * total, so callers must set the two consistently.
     */
    private BigDecimal changeMoney;
    private BigDecimal changeSave;
    private BigDecimal customerBalance;
    private BigDecimal customerPoint;
    private BigDecimal customerRewardPoint;
    private String daySeq;
    private String externalOrderNo;
    /**
     * A list of Long uids kept as the caller's own list; it stays null, not empty, until set.
     */
    private List<Long> hangOrderTempUids;
    private String invoiceTitle;
    /**
     * isHangReceipt and isSelfCashiering are ints, not booleans, and this class defines no allowed
     * values for them.
     */
    private int isHangReceipt;
    private int isSelfCashiering;
    private String localOrderNo;
    private String markNO;
    /**
     * Boxed Integer, so null is possible in addition to any int; unboxing it without a check
     * throws NullPointerException when it is null.
     */
    private Integer notNeedRewardPoint;
    private String orderAddress;
    private String orderComment;
    private String orderName;
    private String orderSource;
    private String orderSourceSn;
    private String orderTel;
    /**
     * A plain String; the PayMothor enum supplies a label through getMethorName, but nothing ties
     * this field to it.
     */
    private String paymentMethod;
    /**
     * pickupType and prePay are plain ints with no constants or range checks here.
     */
    private int pickupType;
    private int prePay;
    /**
     * Each cost list, here and in shoppingCardCostList and subsidyAmoutList, is stored as the
     * caller's list and none is totalled here.
     */
    private List<PrepaidCardCost> prepaidCardCostList;
    /**
     * printedState and sentState are plain ints with no constants here; both read 0 after the
     * no-arg constructor and take the constructor's arguments otherwise.
     */
    private int printedState;
    private String remark;
    private String reservationTime;
    /**
     * Boxed Long, null until set, beside the string fields reverRemark and reverTime; Java
     * serialization and name-based mappers such as Gson use these exact spellings, so renaming
     * changes the stored names.
     */
    private Long reverCashierUid;
    private String reverRemark;
    private String reverTime;
    private List<SdkSaleGuider> saleGuiderList;
    private long sameId;
    private SdkGuider sdkGuider;
    private List<SdkRestaurantTable> sdkRestaurantTables;
    /**
     * The wrapped SdkTicket; set by the seven-argument constructor or setSdkTicket, and null after
     * the no-arg constructor until set.
     */
    private SdkTicket sdkTicket;
    /**
     * Note the lower-case p in sdkTicketpayments, matched by getSdkTicketpayments and
     * setSdkTicketpayments; name-based serializers use this exact spelling.
     */
    private List<SdkTicketPayment> sdkTicketpayments;
    private long sellTicketUid;
    private int sentState;
    private List<ShoppingCardCost> shoppingCardCostList;
    private String showName;
    private int stockFlowType;
    /**
     * Spelled subsidyAmoutList, and the accessors keep that spelling; name-based serializers
     * depend on it.
     */
    private List<SubsidyAmount> subsidyAmoutList;
    private BigDecimal surchargeAmount;
    private BigDecimal takeMoney;
    private String taxpayerId;
    private List<TicketCustomerPassProductCostPrint> ticketCustomerPassProductCostPrints;
    private TicketExt ticketExt;
    /**
     * Typed as SerializableStub; Java serialization of the ticket also writes whatever object is
     * stored here.
     */
    private SerializableStub ticketExtPrintInfo;
    /**
     * A list of Long uids, stored as given and null until set.
     */
    private List<Long> userTicketTagUids;
    private long warehouseUserId;
    private String warehouseUserName;
    /**
     * Declared as ArrayList, not List, so the getter returns and the setter accepts only ArrayList
     * instances; a List from elsewhere must be copied into an ArrayList before
     * setTicketUsedCoupons.
     */
    private ArrayList<TicketUsedCoupon> ticketUsedCoupons;

    /**
     * Leaves every field at its default: objects and lists null, numbers 0.
     */
    public Ticket() {
    }

    public int getAlreadyCalculatePointToMoney() {
        return alreadyCalculatePointToMoney;
    }

    public void setAlreadyCalculatePointToMoney(int alreadyCalculatePointToMoney) {
        this.alreadyCalculatePointToMoney = alreadyCalculatePointToMoney;
    }

    public BigDecimal getAppliedMoneyFromCustomerPoint() {
        return appliedMoneyFromCustomerPoint;
    }

    public void setAppliedMoneyFromCustomerPoint(BigDecimal appliedMoneyFromCustomerPoint) {
        this.appliedMoneyFromCustomerPoint = appliedMoneyFromCustomerPoint;
    }

    public String getCashCouponPaySummary() {
        return cashCouponPaySummary;
    }

    public void setCashCouponPaySummary(String cashCouponPaySummary) {
        this.cashCouponPaySummary = cashCouponPaySummary;
    }

    public BigDecimal getChangeMoney() {
        return changeMoney;
    }

    public void setChangeMoney(BigDecimal changeMoney) {
        this.changeMoney = changeMoney;
    }

    public BigDecimal getChangeSave() {
        return changeSave;
    }

    public void setChangeSave(BigDecimal changeSave) {
        this.changeSave = changeSave;
    }

    public BigDecimal getCustomerBalance() {
        return customerBalance;
    }

    public void setCustomerBalance(BigDecimal customerBalance) {
        this.customerBalance = customerBalance;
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

    public String getDaySeq() {
        return daySeq;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public List<Long> getHangOrderTempUids() {
        return hangOrderTempUids;
    }

    public void setHangOrderTempUids(List<Long> hangOrderTempUids) {
        this.hangOrderTempUids = hangOrderTempUids;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public int getIsHangReceipt() {
        return isHangReceipt;
    }

    public void setIsHangReceipt(int isHangReceipt) {
        this.isHangReceipt = isHangReceipt;
    }

    public int getIsSelfCashiering() {
        return isSelfCashiering;
    }

    public void setIsSelfCashiering(int isSelfCashiering) {
        this.isSelfCashiering = isSelfCashiering;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public Integer getNotNeedRewardPoint() {
        return notNeedRewardPoint;
    }

    public void setNotNeedRewardPoint(Integer notNeedRewardPoint) {
        this.notNeedRewardPoint = notNeedRewardPoint;
    }

    public String getOrderAddress() {
        return orderAddress;
    }

    public void setOrderAddress(String orderAddress) {
        this.orderAddress = orderAddress;
    }

    public String getOrderComment() {
        return orderComment;
    }

    public void setOrderComment(String orderComment) {
        this.orderComment = orderComment;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public String getOrderSourceSn() {
        return orderSourceSn;
    }

    public void setOrderSourceSn(String orderSourceSn) {
        this.orderSourceSn = orderSourceSn;
    }

    public String getOrderTel() {
        return orderTel;
    }

    public void setOrderTel(String orderTel) {
        this.orderTel = orderTel;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public int getPickupType() {
        return pickupType;
    }

    public void setPickupType(int pickupType) {
        this.pickupType = pickupType;
    }

    public int getPrePay() {
        return prePay;
    }

    public void setPrePay(int prePay) {
        this.prePay = prePay;
    }

    public List<PrepaidCardCost> getPrepaidCardCostList() {
        return prepaidCardCostList;
    }

    public void setPrepaidCardCostList(List<PrepaidCardCost> prepaidCardCostList) {
        this.prepaidCardCostList = prepaidCardCostList;
    }

    public int getPrintedState() {
        return printedState;
    }

    public void setPrintedState(int printedState) {
        this.printedState = printedState;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public Long getReverCashierUid() {
        return reverCashierUid;
    }

    public void setReverCashierUid(Long reverCashierUid) {
        this.reverCashierUid = reverCashierUid;
    }

    public String getReverRemark() {
        return reverRemark;
    }

    public void setReverRemark(String reverRemark) {
        this.reverRemark = reverRemark;
    }

    public String getReverTime() {
        return reverTime;
    }

    public void setReverTime(String reverTime) {
        this.reverTime = reverTime;
    }

    public List<SdkSaleGuider> getSaleGuiderList() {
        return saleGuiderList;
    }

    public void setSaleGuiderList(List<SdkSaleGuider> saleGuiderList) {
        this.saleGuiderList = saleGuiderList;
    }

    public long getSameId() {
        return sameId;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    public SdkGuider getSdkGuider() {
        return sdkGuider;
    }

    public void setSdkGuider(SdkGuider sdkGuider) {
        this.sdkGuider = sdkGuider;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public SdkTicket getSdkTicket() {
        return sdkTicket;
    }

    public void setSdkTicket(SdkTicket sdkTicket) {
        this.sdkTicket = sdkTicket;
    }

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

    public int getSentState() {
        return sentState;
    }

    public void setSentState(int sentState) {
        this.sentState = sentState;
    }

    public List<ShoppingCardCost> getShoppingCardCostList() {
        return shoppingCardCostList;
    }

    public void setShoppingCardCostList(List<ShoppingCardCost> shoppingCardCostList) {
        this.shoppingCardCostList = shoppingCardCostList;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public int getStockFlowType() {
        return stockFlowType;
    }

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public List<SubsidyAmount> getSubsidyAmoutList() {
        return subsidyAmoutList;
    }

    public void setSubsidyAmoutList(List<SubsidyAmount> subsidyAmoutList) {
        this.subsidyAmoutList = subsidyAmoutList;
    }

    public BigDecimal getSurchargeAmount() {
        return surchargeAmount;
    }

    public void setSurchargeAmount(BigDecimal surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    public BigDecimal getTakeMoney() {
        return takeMoney;
    }

    public void setTakeMoney(BigDecimal takeMoney) {
        this.takeMoney = takeMoney;
    }

    public String getTaxpayerId() {
        return taxpayerId;
    }

    public void setTaxpayerId(String taxpayerId) {
        this.taxpayerId = taxpayerId;
    }

    public List<TicketCustomerPassProductCostPrint> getTicketCustomerPassProductCostPrints() {
        return ticketCustomerPassProductCostPrints;
    }

    public void setTicketCustomerPassProductCostPrints(List<TicketCustomerPassProductCostPrint> ticketCustomerPassProductCostPrints) {
        this.ticketCustomerPassProductCostPrints = ticketCustomerPassProductCostPrints;
    }

    public TicketExt getTicketExt() {
        return ticketExt;
    }

    public void setTicketExt(TicketExt ticketExt) {
        this.ticketExt = ticketExt;
    }

    public SerializableStub getTicketExtPrintInfo() {
        return ticketExtPrintInfo;
    }

    public void setTicketExtPrintInfo(SerializableStub ticketExtPrintInfo) {
        this.ticketExtPrintInfo = ticketExtPrintInfo;
    }

    public List<Long> getUserTicketTagUids() {
        return userTicketTagUids;
    }

    public void setUserTicketTagUids(List<Long> userTicketTagUids) {
        this.userTicketTagUids = userTicketTagUids;
    }

    public long getWarehouseUserId() {
        return warehouseUserId;
    }

    public void setWarehouseUserId(long warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }

    public String getWarehouseUserName() {
        return warehouseUserName;
    }

    public void setWarehouseUserName(String warehouseUserName) {
        this.warehouseUserName = warehouseUserName;
    }

    public ArrayList<TicketUsedCoupon> getTicketUsedCoupons() {
        return ticketUsedCoupons;
    }

    public void setTicketUsedCoupons(ArrayList<TicketUsedCoupon> ticketUsedCoupons) {
        this.ticketUsedCoupons = ticketUsedCoupons;
    }
    /** Payment method names as a hung or sent ticket carries them. */
    public enum PayMothor {
        /**
         * The only constant: its label is Cash, returned by getMethorName, while name() would give
         * PAYTYPE_CASH instead.
         */
        PAYTYPE_CASH("Cash");

        /**
         * Final, set once per constant by the enum constructor and only read afterwards.
         */
        private final String methorName;

        PayMothor(String methorName) {
            this.methorName = methorName;
        }

        public String getMethorName() {
            return methorName;
        }
    }

    /**
     * Fills seven fields in parameter order; takeMoney, changeMoney, customerBalance and
     * customerPoint are all BigDecimal, and sentState and printedState both int, so a positional
     * mix-up compiles without error.
     */
    public Ticket(SdkTicket sdkTicket, BigDecimal takeMoney, BigDecimal changeMoney, BigDecimal customerBalance,
                  BigDecimal customerPoint, int sentState, int printedState) {
        this.sdkTicket = sdkTicket;
        this.takeMoney = takeMoney;
        this.changeMoney = changeMoney;
        this.customerBalance = customerBalance;
        this.customerPoint = customerPoint;
        this.sentState = sentState;
        this.printedState = printedState;
    }

}
