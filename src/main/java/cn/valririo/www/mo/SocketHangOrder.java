/*
 * Serializable snapshot of a hung order: cashier, time, number and amounts, a list of
 * SocketHangOrderItem lines, the customer, restaurant area and tables, sale guiders and expected
 * promotions. Callers either fill it through setters after the no-arg constructor, or use the long
 * constructor, which leaves cID, edition, foodType, showName, servingTime, webOrderNo, serviceFee,
 * taxFee, sdkRestaurantArea, saleGuiderList and expectPromotions for setters. The class holds data
 * only and derives no totals.
 */
package cn.valririo.www.mo;

import app.checkout.sale.ComboGroup;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SocketHangOrder implements Serializable {
    private static final long serialVersionUID = 1L;

    private String cID;
    private long cashierUid;
    private int count;
    /**
     * Kept as a string, so no parsing or format check happens here.
     */
    private String datetime;
    /**
     * Like every amount field here, this holds whatever the caller set, with no scale or rounding
     * applied and no link to the items list; for example totalAmount is not recomputed when items
     * change.
     */
    private BigDecimal discount;
    private String edition;
    private List<ComboGroup> expectPromotions;
    /**
     * The int codes flag, payFlag, refund, reversed and orderType are stored as given; this class
     * defines no constants or ranges for them.
     */
    private int flag;
    private String foodType;
    /**
     * Boxed Long, so null is possible as well as 0; the constructor passes the caller's value
     * through unchanged, null included, and unboxing a null throws NullPointerException.
     */
    private Long guiderUid;
    /**
     * The constructor and setItems both keep the caller's list itself, so edits made to that list
     * after the call show up here.
     */
    private List<SocketHangOrderItem> items;
    private String markNO;
    private BigDecimal netAmount;
    private String number;
    private int payFlag;
    private String payment;
    private String paymentInfo;
    private int refund;
    private String remark;
    private int reversed;
    private List<SdkSaleGuider> saleGuiderList;
    private long sameId;
    /**
     * Stored apart from customerUid; nothing in this class keeps the two in step, so code that
     * changes one must update the other.
     */
    private SdkCustomer sdkCustomer;
    private SdkRestaurantArea sdkRestaurantArea;
    private List<SdkRestaurantTable> sdkRestaurantTables;
    private BigDecimal serviceFee;
    private String servingTime;
    private String showName;
    private BigDecimal taxFee;
    private long uid;
    private String webOrderNo;
    private BigDecimal totalAmount;
    private long customerUid;
    private int orderType;

    /**
     * Leaves every object field null and every number 0, for callers that fill the order through
     * the setters.
     */
    public SocketHangOrder() {
    }

    public String getCID() {
        return cID;
    }

    public void setCID(String cID) {
        this.cID = cID;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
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

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public List<ComboGroup> getExpectPromotions() {
        return expectPromotions;
    }

    public void setExpectPromotions(List<ComboGroup> expectPromotions) {
        this.expectPromotions = expectPromotions;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getFoodType() {
        return foodType;
    }

    public void setFoodType(String foodType) {
        this.foodType = foodType;
    }

    public Long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(Long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public List<SocketHangOrderItem> getItems() {
        return items;
    }

    public void setItems(List<SocketHangOrderItem> items) {
        this.items = items;
    }

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public BigDecimal getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(BigDecimal netAmount) {
        this.netAmount = netAmount;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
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

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    public SdkRestaurantArea getSdkRestaurantArea() {
        return sdkRestaurantArea;
    }

    public void setSdkRestaurantArea(SdkRestaurantArea sdkRestaurantArea) {
        this.sdkRestaurantArea = sdkRestaurantArea;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getServingTime() {
        return servingTime;
    }

    public void setServingTime(String servingTime) {
        this.servingTime = servingTime;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }
    /**
     * Assigns its 23 arguments one to one, with no checks and no copies. Several neighbours share
     * a type, so positions must match exactly: totalAmount comes before netAmount, customerUid,
     * uid and sameId are all long, and refund, payFlag and orderType are all int, so a swap still
     * compiles.
     */
    public SocketHangOrder(long cashierUid, String datetime, BigDecimal discount, String number,
                           List<SocketHangOrderItem> items, int reversed, Long guiderUid, String remark,
                           BigDecimal totalAmount, BigDecimal netAmount, long customerUid, String payment,
                           int refund, int payFlag, int orderType, String markNO, long uid,
                           SdkCustomer sdkCustomer, List<SdkRestaurantTable> sdkRestaurantTables, int count,
                           long sameId, int flag, String paymentInfo) {
        this.cashierUid = cashierUid;
        this.datetime = datetime;
        this.discount = discount;
        this.number = number;
        this.items = items;
        this.reversed = reversed;
        this.guiderUid = guiderUid;
        this.remark = remark;
        this.totalAmount = totalAmount;
        this.netAmount = netAmount;
        this.customerUid = customerUid;
        this.payment = payment;
        this.refund = refund;
        this.payFlag = payFlag;
        this.orderType = orderType;
        this.markNO = markNO;
        this.uid = uid;
        this.sdkCustomer = sdkCustomer;
        this.sdkRestaurantTables = sdkRestaurantTables;
        this.count = count;
        this.sameId = sameId;
        this.flag = flag;
        this.paymentInfo = paymentInfo;
    }

}
