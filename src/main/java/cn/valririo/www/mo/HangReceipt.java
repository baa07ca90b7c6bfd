/*
 * Serializable model of a hung (held) receipt. It holds amounts, customer and guider data, tables,
 * products, self-order and web order references, and status fields. deepCloneWithoutProducts gives
 * a copy with its own lists and an empty product list, so the copy can be filled without touching
 * the source. compareTo orders receipts by datetime text, with a missing datetime last, then by
 * uid.
 */
package cn.valririo.www.mo;

import app.checkout.sale.ComboGroup;
import cn.valririo.www.vo.CustomerPromotionInfo;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Cloneable lets super.clone() in deepCloneWithoutProducts succeed; Comparable supplies the order
 * defined in compareTo.
 */
public class HangReceipt implements Serializable, Cloneable, Comparable<HangReceipt> {
    private static final long serialVersionUID = 1L;

    /**
     * The BigDecimal amounts, including discount, serviceFee, taxFee and customerRewardPoint, are
     * null until set.
     */
    private BigDecimal amount;
    private long appointmentUid;
    /**
     * Its accessors are getCID and setCID, not getcID.
     */
    private String cID;
    private long cashierUid;
    private int cnt;
    private CustomerPromotionInfo customerPromotionInfo;
    private BigDecimal customerRewardPoint;
    private String datetime;
    private int deliverType;
    private BigDecimal discount;
    private String edition;
    private List<ComboGroup> expectPromotions;
    /**
     * Boxed, so an unset flag reads null, unlike the int status and payFlag fields, which read 0.
     */
    private Integer flag;
    private String markNO;
    private int payFlag;
    private String paymentInfo;
    /**
     * Lists are held by reference; the setters and the six-argument constructor keep the caller's
     * list rather than copying it.
     */
    private List<Product> products;
    private String remark;
    private String reservationTime;
    private List<SdkSaleGuider> saleGuiderList;
    private long sameId;
    private SdkCustomer sdkCustomer;
    private SdkGuider sdkGuider;
    /**
     * Kept alongside tableUids; nothing in this class keeps the two lists in step.
     */
    private List<SdkRestaurantTable> sdkRestaurantTables;
    private String selfOrderNo;
    private List<Long> selfOrderUids;
    private BigDecimal serviceFee;
    private String servingTime;
    private String showName;
    private int status;
    private BigDecimal taxFee;
    private long uid;
    private String webOrderNo;
    /**
     * Copied into its own list by deepCloneWithoutProducts, like the other lists.
     */
    private List<Long> tableUids;

    public HangReceipt() {
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public long getAppointmentUid() {
        return appointmentUid;
    }

    public void setAppointmentUid(long appointmentUid) {
        this.appointmentUid = appointmentUid;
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

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public CustomerPromotionInfo getCustomerPromotionInfo() {
        return customerPromotionInfo;
    }

    public void setCustomerPromotionInfo(CustomerPromotionInfo customerPromotionInfo) {
        this.customerPromotionInfo = customerPromotionInfo;
    }

    public BigDecimal getCustomerRewardPoint() {
        return customerRewardPoint;
    }

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getDeliverType() {
        return deliverType;
    }

    public void setDeliverType(int deliverType) {
        this.deliverType = deliverType;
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

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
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

    public String getSelfOrderNo() {
        return selfOrderNo;
    }

    public void setSelfOrderNo(String selfOrderNo) {
        this.selfOrderNo = selfOrderNo;
    }

    public List<Long> getSelfOrderUids() {
        return selfOrderUids;
    }

    public void setSelfOrderUids(List<Long> selfOrderUids) {
        this.selfOrderUids = selfOrderUids;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public List<Long> getTableUids() {
        return tableUids;
    }

    public void setTableUids(List<Long> tableUids) {
        this.tableUids = tableUids;
    }
    /** A copy of this receipt with its own lists and no products. */
    public HangReceipt deepCloneWithoutProducts() {
        // super.clone() makes a shallow copy, so customer, guider, promotion info and the other
        // object fields still point at the same objects as this receipt.
        try {
            HangReceipt copy = (HangReceipt) super.clone();
            // The copy always gets a new empty products list, even when this receipt's list is
            // null, so items can be added to the copy without touching the source.
            copy.products = new ArrayList<>();
            // Each other list is copied into a new ArrayList only when present, and a null list
            // stays null in the copy; the elements are shared, so editing a table object shows in
            // both receipts.
            if (sdkRestaurantTables != null) {
                copy.sdkRestaurantTables = new ArrayList<>(sdkRestaurantTables);
            }
            if (saleGuiderList != null) {
                copy.saleGuiderList = new ArrayList<>(saleGuiderList);
            }
            if (selfOrderUids != null) {
                copy.selfOrderUids = new ArrayList<>(selfOrderUids);
            }
            if (tableUids != null) {
                copy.tableUids = new ArrayList<>(tableUids);
            }
            if (expectPromotions != null) {
                copy.expectPromotions = new ArrayList<>(expectPromotions);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable; the AssertionError records that.
            throw new AssertionError(e);
        }
    }

    /**
     * Sets only uid, datetime, markNO, products, customer and tables, keeping the given lists as
     * they are; every other field keeps its default of 0, false or null.
     */
    public HangReceipt(long uid, String datetime, String markNO, List<Product> products, SdkCustomer sdkCustomer,
                       List<SdkRestaurantTable> sdkRestaurantTables) {
        this.uid = uid;
        this.datetime = datetime;
        this.markNO = markNO;
        this.products = products;
        this.sdkCustomer = sdkCustomer;
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    /**
     * Hang receipts list oldest first: by datetime text (yyyy-MM-dd HH:mm:ss sorts as text), a
     * receipt without a datetime last, then by uid.
     */
    @Override
    public int compareTo(HangReceipt other) {
        // On this branch at least one datetime is null: if only this one is null it returns 1 and
        // sorts after the other, if only the other is null it returns -1, and if both are null it
        // falls through to uid.
        if (datetime == null || other.datetime == null) {
            // A reference test is enough here, because one side is known to be null, so the two
            // differ exactly when the other side is set.
            if (datetime != other.datetime) {
                return datetime == null ? 1 : -1;
            }
        } else {
            // Text order matches time order only when both strings share the same fixed-width
            // format; a missing leading zero or a different layout would put them out of order.
            int c = datetime.compareTo(other.datetime);
            if (c != 0) {
                return c;
            }
        }
        // On a datetime tie the uids decide in ascending order, for example uid 5 against 9 gives
        // -1; a three-way test is used instead of subtraction, which could overflow for long uids
        // far apart.
        return uid < other.uid ? -1 : (uid == other.uid ? 0 : 1);
    }

}
