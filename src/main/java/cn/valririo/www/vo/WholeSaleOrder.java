/*
 * Holds one wholesale order as plain state: buyer contact fields, a list of WholeSaleBasketItem
 * lines, money amounts as BigDecimal and several int codes, each read and written through its own
 * getter and setter. Nothing is checked or derived here, so totalAmount is not computed from
 * originalPrice, shippingFee or the basket, and whoever fills the object must keep them
 * consistent.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class WholeSaleOrder implements Serializable {
    /**
     * The serial id stays 1 whatever fields are added or removed, so Java serialization treats
     * older and newer shapes as compatible and leaves fields missing from the stream at their
     * defaults.
     */
    private static final long serialVersionUID = 1L;

    private String address;
    /**
     * The list is stored as given, with no copy on set or get, so later changes to the caller's
     * list show up in this order, and null stays null.
     */
    private List<WholeSaleBasketItem> basketItems;
    private String comment;
    private String customerNumber;
    private String internalRemarks;
    /**
     * This is an int rather than a boolean; it starts at 0, and any int is accepted because the
     * setter checks no range, as with payType and stockFlowType.
     */
    private int isOnlinePaymentCompleted;
    private String name;
    private String orderSource;
    /**
     * The money fields are BigDecimal, which keeps decimal amounts exact; each starts null until
     * set, so readers must handle null before any arithmetic.
     */
    private BigDecimal originalPrice;
    private int payType;
    private String paymentMethod;
    /**
     * The spelling carries into getRefundStauts and setRefundStauts, and bean property names come
     * from those accessor names, so renaming it changes the property name seen by anything that
     * maps the object through its accessors.
     */
    private int refundStauts;
    private BigDecimal shippingFee;
    private int stockFlowType;
    private String storeAccount;
    private String tel;
    private BigDecimal totalAmount;
    /**
     * This field is a long, unlike the int code fields, and it reads 0 when never set.
     */
    private long warehouseUserId;

    public WholeSaleOrder() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<WholeSaleBasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(List<WholeSaleBasketItem> basketItems) {
        this.basketItems = basketItems;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getInternalRemarks() {
        return internalRemarks;
    }

    public void setInternalRemarks(String internalRemarks) {
        this.internalRemarks = internalRemarks;
    }

    public int getIsOnlinePaymentCompleted() {
        return isOnlinePaymentCompleted;
    }

    public void setIsOnlinePaymentCompleted(int isOnlinePaymentCompleted) {
        this.isOnlinePaymentCompleted = isOnlinePaymentCompleted;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public int getRefundStauts() {
        return refundStauts;
    }

    public void setRefundStauts(int refundStauts) {
        this.refundStauts = refundStauts;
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

    public String getStoreAccount() {
        return storeAccount;
    }

    public void setStoreAccount(String storeAccount) {
        this.storeAccount = storeAccount;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public long getWarehouseUserId() {
        return warehouseUserId;
    }

    public void setWarehouseUserId(long warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }
}
