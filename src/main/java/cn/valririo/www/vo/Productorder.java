/*
 * A serializable bean holding the header of one order: identifiers, source, customer details,
 * times, delivery and logistics data, table location, money totals and fees, points, tax and
 * warehouse user. Its only logic is one setter overload that maps a null cargo type to 0; every
 * other accessor just reads or writes its field. Some fields are boxed (payType, state,
 * customerId, deliveryType) and may be null, while primitive ones read 0 when unset.
 * ProductOrderAndItems extends it to add the item, payment and fee lists.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Productorder implements Serializable {
    /**
     * A fixed version id lets serialized orders still load after fields are added, as long as this
     * value is kept; changing it makes old serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String customerNumber;
    private String orderNo;
    private String orderSource;
    /**
     * An Integer, not an int, so null can mean no pay type; unboxing a null here into an int
     * throws NullPointerException.
     */
    private Integer payType;
    /**
     * Also boxed, so code that reads state into an int must check for null first.
     */
    private Integer state;
    /**
     * The three Date fields are mutable objects stored and returned by reference, so changing a
     * returned Date also changes this order.
     */
    private Date datetime;
    private Date deliveryTime;
    private Date reservationTime;
    /**
     * The money and quantity fields are BigDecimal and start null, not zero, so sums over an order
     * must handle missing values.
     */
    private BigDecimal activityFeePlatFormPart;
    private BigDecimal activityFeeShopPart;
    private BigDecimal cargoNum;
    /**
     * A primitive int that starts at 0, the same value the Integer setter overload uses for null.
     */
    private int cargoType;
    private BigDecimal cargoWeight;
    private String comment;
    private String customerAddress;
    /**
     * A Long, so an unset customer reads null rather than 0.
     */
    private Long customerId;
    private BigDecimal customerMoneyAfterPayment;
    private String customerName;
    private String customerTel;
    /**
     * A String, so any leading zeros or non-digit characters are kept exactly as set.
     */
    private String daySeq;
    /**
     * Boxed like payType and state, so it is null when not set.
     */
    private Integer deliveryType;
    /**
     * The scale is not fixed here; values are kept exactly as set.
     */
    private BigDecimal discount;
    private String discountInfo;
    /**
     * guiderUid and the other long uids default to 0 when never set.
     */
    private long guiderUid;
    /**
     * An int separate from the orderNo and webOrderNo strings; it starts at 0.
     */
    private int id;
    private String invoiceTitle;
    /**
     * An int flag that starts at 0; ProductOrderAddItem has one of the same name and type, though
     * nothing here links the two.
     */
    private int isNeedPackage;
    private int logisticsOrderType;
    private long logisticsOrderUid;
    private String logisticsPlatform;
    private String orderSourceKey;
    /**
     * orderSourceKey and orderSourceSn are free strings kept beside orderSource; nothing here
     * checks that they agree.
     */
    private String orderSourceSn;
    private BigDecimal packageFee;
    private String paymentMethod;
    private BigDecimal poiReceive;
    private BigDecimal pointToMoney;
    /**
     * A string form kept beside reservationTime; the two are set independently, and nothing here
     * keeps them in agreement.
     */
    private String reservationTimeStr;
    private String restaurantAreaName;
    private String restaurantTableName;
    private BigDecimal rewardPoint;
    private BigDecimal serviceFee;
    private BigDecimal shippingFee;
    /**
     * sourceType and stockFlowType are plain ints that default to 0; the class does not check
     * their range.
     */
    private int sourceType;
    private int stockFlowType;
    /**
     * The tax, service, shipping and package fees are separate fields, and this class does not add
     * any of them into totalAmount.
     */
    private BigDecimal taxFee;
    private String taxpayerId;
    /**
     * Stored as given: nothing here recomputes totals from fees, discount or items, so the setter
     * is the only source of the value.
     */
    private BigDecimal totalAmount;
    private BigDecimal totalProfit;
    private BigDecimal totalQuantity;
    private BigDecimal usedPoint;
    /**
     * warehouseUserId defaults to 0, while warehouseUserName defaults to null.
     */
    private long warehouseUserId;
    private String warehouseUserName;
    private String webOrderNo;

    /**
     * Leaves every object field null and every primitive 0; callers fill in the order through the
     * setters.
     */
    public Productorder() {
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    /**
     * Returns null when no pay type was set.
     */
    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Date getDatetime() {
        return datetime;
    }

    /**
     * Stores the caller's Date object, not a copy of it.
     */
    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public Date getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(Date deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public Date getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(Date reservationTime) {
        this.reservationTime = reservationTime;
    }

    public BigDecimal getActivityFeePlatFormPart() {
        return activityFeePlatFormPart;
    }

    public void setActivityFeePlatFormPart(BigDecimal activityFeePlatFormPart) {
        this.activityFeePlatFormPart = activityFeePlatFormPart;
    }

    public BigDecimal getActivityFeeShopPart() {
        return activityFeeShopPart;
    }

    public void setActivityFeeShopPart(BigDecimal activityFeeShopPart) {
        this.activityFeeShopPart = activityFeeShopPart;
    }

    public BigDecimal getCargoNum() {
        return cargoNum;
    }

    public void setCargoNum(BigDecimal cargoNum) {
        this.cargoNum = cargoNum;
    }

    public int getCargoType() {
        return cargoType;
    }

    /**
     * Chosen for int arguments; a boxed Integer argument picks the Integer overload below, and a
     * null literal can only match that one.
     */
    public void setCargoType(int cargoType) {
        this.cargoType = cargoType;
    }

    /** A null cargo type clears it (0, the value of an order without one). */
    public void setCargoType(Integer cargoType) {
        // The null check has to come before unboxing, because assigning a null Integer to the int
        // field would throw NullPointerException.
        this.cargoType = cargoType == null ? 0 : cargoType;
    }

    public BigDecimal getCargoWeight() {
        return cargoWeight;
    }

    public void setCargoWeight(BigDecimal cargoWeight) {
        this.cargoWeight = cargoWeight;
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

    public Long getCustomerId() {
        return customerId;
    }

    /**
     * Null is allowed here and clears the customer id.
     */
    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public BigDecimal getCustomerMoneyAfterPayment() {
        return customerMoneyAfterPayment;
    }

    public void setCustomerMoneyAfterPayment(BigDecimal customerMoneyAfterPayment) {
        this.customerMoneyAfterPayment = customerMoneyAfterPayment;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public Integer getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(Integer deliveryType) {
        this.deliveryType = deliveryType;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public String getDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(String discountInfo) {
        this.discountInfo = discountInfo;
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

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public int getIsNeedPackage() {
        return isNeedPackage;
    }

    public void setIsNeedPackage(int isNeedPackage) {
        this.isNeedPackage = isNeedPackage;
    }

    public int getLogisticsOrderType() {
        return logisticsOrderType;
    }

    public void setLogisticsOrderType(int logisticsOrderType) {
        this.logisticsOrderType = logisticsOrderType;
    }

    public long getLogisticsOrderUid() {
        return logisticsOrderUid;
    }

    public void setLogisticsOrderUid(long logisticsOrderUid) {
        this.logisticsOrderUid = logisticsOrderUid;
    }

    public String getLogisticsPlatform() {
        return logisticsPlatform;
    }

    public void setLogisticsPlatform(String logisticsPlatform) {
        this.logisticsPlatform = logisticsPlatform;
    }

    public String getOrderSourceKey() {
        return orderSourceKey;
    }

    public void setOrderSourceKey(String orderSourceKey) {
        this.orderSourceKey = orderSourceKey;
    }

    public String getOrderSourceSn() {
        return orderSourceSn;
    }

    public void setOrderSourceSn(String orderSourceSn) {
        this.orderSourceSn = orderSourceSn;
    }

    public BigDecimal getPackageFee() {
        return packageFee;
    }

    public void setPackageFee(BigDecimal packageFee) {
        this.packageFee = packageFee;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public BigDecimal getPoiReceive() {
        return poiReceive;
    }

    public void setPoiReceive(BigDecimal poiReceive) {
        this.poiReceive = poiReceive;
    }

    public BigDecimal getPointToMoney() {
        return pointToMoney;
    }

    public void setPointToMoney(BigDecimal pointToMoney) {
        this.pointToMoney = pointToMoney;
    }

    public String getReservationTimeStr() {
        return reservationTimeStr;
    }

    public void setReservationTimeStr(String reservationTimeStr) {
        this.reservationTimeStr = reservationTimeStr;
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

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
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

    public String getTaxpayerId() {
        return taxpayerId;
    }

    public void setTaxpayerId(String taxpayerId) {
        this.taxpayerId = taxpayerId;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    /**
     * Setting totalAmount does not change totalQuantity or totalProfit; each total is set on its
     * own.
     */
    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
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
