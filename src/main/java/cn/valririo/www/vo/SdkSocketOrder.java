/*
 * Carries one order as a flat serializable bean: customer details, timing, fees and points,
 * payment entries in a list of OrderPayInfo, and the order lines in a list of SdkSocketOrderItem.
 * Values arrive through setters after the no-arg constructor and leave through getters. The class
 * never computes a total or checks one field against another, so whoever fills it must keep the
 * totals consistent with the lines.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class SdkSocketOrder implements Serializable {
    /**
     * Fixed at 1L, so a stream written before a compatible field change, such as an added field,
     * still reads back with the new field at its default; changing the number makes old streams
     * fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String comment;
    private String customerAddress;
    private String customerName;
    private String customerNumber;
    private String customerTel;
    /**
     * customerUid is a boxed Integer and can be null, unlike the primitive guiderUid and
     * warehouseUserId, which read 0 when unset; unboxing a null customerUid into an int throws
     * NullPointerException.
     */
    private Integer customerUid;
    /**
     * datetime and reservationTime are strings but deliveryTime is a java.util.Date, so the three
     * cannot be compared until the strings are parsed into a common form.
     */
    private String datetime;
    private String daySeq;
    private Date deliveryTime;
    private int deliveryType;
    /**
     * discount, totalAmount, totalProfit and totalQuantity are strings; summing or comparing them
     * needs new BigDecimal(value), which throws NumberFormatException on malformed or empty text
     * and NullPointerException on null.
     */
    private String discount;
    private long guiderUid;
    private int id;
    private String orderNo;
    /**
     * orderPayinfos and sdkSocketOrderItems start null, and their accessors pass the same list
     * reference, so a caller that adds to a returned list changes this order.
     */
    private List<OrderPayInfo> orderPayinfos;
    private String orderSource;
    private String orderSourceKey;
    private String paymentMethod;
    /**
     * pointToMoney, rewardPoint, usedPoint, serviceFee, shippingFee and taxFee are BigDecimal and
     * null until set, so code adding them must treat null as absent instead of calling add on it.
     */
    private BigDecimal pointToMoney;
    private String reservationTime;
    private String restaurantAreaName;
    private String restaurantTableName;
    private BigDecimal rewardPoint;
    private List<SdkSocketOrderItem> sdkSocketOrderItems;
    private BigDecimal serviceFee;
    private BigDecimal shippingFee;
    /**
     * stockFlowType and deliveryType are raw ints with no range check.
     */
    private int stockFlowType;
    private BigDecimal taxFee;
    private String totalAmount;
    private String totalProfit;
    private String totalQuantity;
    private BigDecimal usedPoint;
    /**
     * warehouseUserId and warehouseUserName are set independently; nothing here keeps them
     * matched.
     */
    private long warehouseUserId;
    private String warehouseUserName;
    /**
     * webOrderNo and orderNo are separate strings, and setting one never fills the other.
     */
    private String webOrderNo;

    public SdkSocketOrder() {
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    public Integer getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(Integer customerUid) {
        this.customerUid = customerUid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    /**
     * getDeliveryTime returns the stored Date itself, and setDeliveryTime keeps the caller's
     * instance; Date is mutable, so setTime on either reference changes this order's delivery
     * time.
     */
    public Date getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(Date deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public List<OrderPayInfo> getOrderPayinfos() {
        return orderPayinfos;
    }

    public void setOrderPayinfos(List<OrderPayInfo> orderPayinfos) {
        this.orderPayinfos = orderPayinfos;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public String getOrderSourceKey() {
        return orderSourceKey;
    }

    public void setOrderSourceKey(String orderSourceKey) {
        this.orderSourceKey = orderSourceKey;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public BigDecimal getPointToMoney() {
        return pointToMoney;
    }

    public void setPointToMoney(BigDecimal pointToMoney) {
        this.pointToMoney = pointToMoney;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public String getRestaurantAreaName() {
        return restaurantAreaName;
    }

    public void setRestaurantAreaName(String restaurantAreaName) {
        this.restaurantAreaName = restaurantAreaName;
    }

    public String getRestaurantTableName() {
        return restaurantTableName;
    }

    public void setRestaurantTableName(String restaurantTableName) {
        this.restaurantTableName = restaurantTableName;
    }

    public BigDecimal getRewardPoint() {
        return rewardPoint;
    }

    public void setRewardPoint(BigDecimal rewardPoint) {
        this.rewardPoint = rewardPoint;
    }

    public List<SdkSocketOrderItem> getSdkSocketOrderItems() {
        return sdkSocketOrderItems;
    }

    public void setSdkSocketOrderItems(List<SdkSocketOrderItem> sdkSocketOrderItems) {
        this.sdkSocketOrderItems = sdkSocketOrderItems;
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

    public int getStockFlowType() {
        return stockFlowType;
    }

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(String totalProfit) {
        this.totalProfit = totalProfit;
    }

    public String getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(String totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public BigDecimal getUsedPoint() {
        return usedPoint;
    }

    public void setUsedPoint(BigDecimal usedPoint) {
        this.usedPoint = usedPoint;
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

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }
}
