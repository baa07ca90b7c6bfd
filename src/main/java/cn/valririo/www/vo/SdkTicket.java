/*
 * Holds a ticket's totals, fees, point-exchange figures, int flags, order-number strings and links
 * to SdkCashier, SdkCustomer, delivery-type and reminder objects, plus a list of discount details,
 * as a serializable bean. It has three constructors: an empty one, one taking only the uid, and a
 * sixteen-argument one that fills the core fields. Every other value is set through setters. No
 * method computes or checks anything, so money values are stored exactly as given.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.TicketDiscountDetailDto;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkTicket implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Money fields are BigDecimal and start null, so code that sums them must handle an unset fee
     * as null rather than zero.
     */
    private BigDecimal activityFeePlatF;
    private BigDecimal activityFeeShopPart;
    private BigDecimal creditAmount;
    private String datetime;
    private String deliveryTime;
    private BigDecimal discount;
    private BigDecimal gratuity;
    private String lakalaOrderNo;
    /**
     * locked, refund and reversed are int flags reading 0 unless set; the class does not restrict
     * them to 0 and 1.
     */
    private int locked;
    /**
     * An int, while uid is a long, so the two identifiers have different ranges.
     */
    private int orderId;
    private BigDecimal packageFee;
    private String payMethod;
    /**
     * Integer rather than int, so a missing count stays null and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer peopleNum;
    private BigDecimal poiReceive;
    /**
     * An int count, whereas usedPoint and pointToMoney are BigDecimal; the class does no
     * conversion between points and money.
     */
    private int pointExchangeQuantity;
    /**
     * Reads 0 when no rule uid is set, as does pointExchangeRuleUserId, which is an int rather
     * than a long.
     */
    private long pointExchangeRuleUid;
    private int pointExchangeRuleUserId;
    private BigDecimal pointToMoney;
    private int refund;
    private int reversed;
    private BigDecimal rounding;
    /**
     * The object references start null; setters store the given object without copying, so a
     * change made to it elsewhere shows in this ticket.
     */
    private SdkCashier sdkCashier;
    private SdkCustomer sdkCustomer;
    private SdkTicketDeliveryType sdkTicketDeliveryType;
    private SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder;
    private BigDecimal serviceFee;
    private BigDecimal shippingFee;
    /**
     * sn and the two order-number Strings are stored as given, with no format or uniqueness check
     * here.
     */
    private String sn;
    /**
     * Boxed like peopleNum, so callers must null-check it before unboxing.
     */
    private Integer spendOutStore;
    private BigDecimal taxFee;
    private BigDecimal totalAmount;
    /**
     * Kept apart from totalAmount; nothing here derives either one from the other or from discount
     * and rounding.
     */
    private BigDecimal totalOriginalMoneyWithTax;
    private BigDecimal totalProfit;
    private long uid;
    private BigDecimal usedPoint;
    private String webOrderNo;
    /**
     * Null until set; the getter hands back the stored list itself, so callers adding to it change
     * this ticket's details.
     */
    private List<TicketDiscountDetailDto> discountDetails;

    public SdkTicket() {
    }

    /**
     * Leaves every field but uid at its default: null for reference fields, including the Integer
     * ones, and 0 for int and long fields.
     */
    public SdkTicket(long uid) {
        this.uid = uid;
    }

    /**
     * Parameters follow neither field order nor grouping by type: four BigDecimal values
     * (totalAmount, totalProfit, discount, rounding) and three int flags (refund, reversed,
     * locked) sit side by side, so swapping two of them still compiles. Fields not passed in keep
     * their defaults; for example gratuity, taxFee and discountDetails stay null and orderId stays
     * 0.
     */
    public SdkTicket(long uid, SdkCashier sdkCashier, SdkCustomer sdkCustomer, SdkTicketDeliveryType sdkTicketDeliveryType, String sn, String datetime, BigDecimal totalAmount, BigDecimal totalProfit, BigDecimal discount, BigDecimal rounding, String payMethod, int refund, int reversed, int locked, String webOrderNo, String lakalaOrderNo) {
        this.uid = uid;
        this.sdkCashier = sdkCashier;
        this.sdkCustomer = sdkCustomer;
        this.sdkTicketDeliveryType = sdkTicketDeliveryType;
        this.sn = sn;
        this.datetime = datetime;
        this.totalAmount = totalAmount;
        this.totalProfit = totalProfit;
        this.discount = discount;
        this.rounding = rounding;
        this.payMethod = payMethod;
        this.refund = refund;
        this.reversed = reversed;
        this.locked = locked;
        this.webOrderNo = webOrderNo;
        this.lakalaOrderNo = lakalaOrderNo;
    }

    public BigDecimal getActivityFeePlatF() {
        return activityFeePlatF;
    }

    public void setActivityFeePlatF(BigDecimal activityFeePlatF) {
        this.activityFeePlatF = activityFeePlatF;
    }

    public BigDecimal getActivityFeeShopPart() {
        return activityFeeShopPart;
    }

    public void setActivityFeeShopPart(BigDecimal activityFeeShopPart) {
        this.activityFeeShopPart = activityFeeShopPart;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getGratuity() {
        return gratuity;
    }

    public void setGratuity(BigDecimal gratuity) {
        this.gratuity = gratuity;
    }

    public String getLakalaOrderNo() {
        return lakalaOrderNo;
    }

    public void setLakalaOrderNo(String lakalaOrderNo) {
        this.lakalaOrderNo = lakalaOrderNo;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public BigDecimal getPackageFee() {
        return packageFee;
    }

    public void setPackageFee(BigDecimal packageFee) {
        this.packageFee = packageFee;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public Integer getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(Integer peopleNum) {
        this.peopleNum = peopleNum;
    }

    public BigDecimal getPoiReceive() {
        return poiReceive;
    }

    public void setPoiReceive(BigDecimal poiReceive) {
        this.poiReceive = poiReceive;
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

    public BigDecimal getPointToMoney() {
        return pointToMoney;
    }

    public void setPointToMoney(BigDecimal pointToMoney) {
        this.pointToMoney = pointToMoney;
    }

    public int getRefund() {
        return refund;
    }

    public void setRefund(int refund) {
        this.refund = refund;
    }

    public int getReversed() {
        return reversed;
    }

    public void setReversed(int reversed) {
        this.reversed = reversed;
    }

    public BigDecimal getRounding() {
        return rounding;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public SdkCashier getSdkCashier() {
        return sdkCashier;
    }

    public void setSdkCashier(SdkCashier sdkCashier) {
        this.sdkCashier = sdkCashier;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    public SdkTicketDeliveryType getSdkTicketDeliveryType() {
        return sdkTicketDeliveryType;
    }

    public void setSdkTicketDeliveryType(SdkTicketDeliveryType sdkTicketDeliveryType) {
        this.sdkTicketDeliveryType = sdkTicketDeliveryType;
    }

    public SdkTicketNextConsumptionReminder getSdkTicketNextConsumptionReminder() {
        return sdkTicketNextConsumptionReminder;
    }

    public void setSdkTicketNextConsumptionReminder(SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder) {
        this.sdkTicketNextConsumptionReminder = sdkTicketNextConsumptionReminder;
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

    /** The web order's shipping fee before platform discounts (column shippingFeeOrign). */
    private BigDecimal shippingFeeOrign;

    public BigDecimal getShippingFeeOrign() {
        return shippingFeeOrign;
    }

    public void setShippingFeeOrign(BigDecimal shippingFeeOrign) {
        this.shippingFeeOrign = shippingFeeOrign;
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

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalOriginalMoneyWithTax() {
        return totalOriginalMoneyWithTax;
    }

    public void setTotalOriginalMoneyWithTax(BigDecimal totalOriginalMoneyWithTax) {
        this.totalOriginalMoneyWithTax = totalOriginalMoneyWithTax;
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

    public BigDecimal getUsedPoint() {
        return usedPoint;
    }

    public void setUsedPoint(BigDecimal usedPoint) {
        this.usedPoint = usedPoint;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public List<TicketDiscountDetailDto> getDiscountDetails() {
        return discountDetails;
    }

    /**
     * Stores the caller's list as is; passing null clears the details rather than failing.
     */
    public void setDiscountDetails(List<TicketDiscountDetailDto> discountDetails) {
        this.discountDetails = discountDetails;
    }
}
