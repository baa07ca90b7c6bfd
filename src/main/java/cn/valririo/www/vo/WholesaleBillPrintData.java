/*
 * Holds everything needed to print one wholesale bill: the customer, the order line items, any
 * return orders, the money totals, staff and store details, and a template type. It moves between
 * Android components as a Parcelable. A Parcel carries no field names, so writeToParcel and the
 * Parcel constructor must handle the same fields in the same sequence and with matching read/write
 * types. CREATOR is the hook the platform uses to rebuild an instance. calTotalQuantity adds up
 * the item quantities on demand and never touches the stored totalQuantity field.
 */
package cn.valririo.www.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WholesaleBillPrintData implements Parcelable {

    /**
     * Must stay public, static and named CREATOR so Parcel can find it when unparceling.
     * createFromParcel hands the whole parcel to the protected constructor.
     */
    public static final Creator<WholesaleBillPrintData> CREATOR = new Creator<WholesaleBillPrintData>() {
        @Override
        public WholesaleBillPrintData createFromParcel(Parcel in) {
            return new WholesaleBillPrintData(in);
        }

        @Override
        public WholesaleBillPrintData[] newArray(int size) {
            return new WholesaleBillPrintData[size];
        }
    };

    private WholesaleCustomer wholesaleCustomer;
    private List<WholesaleProductOrderItem> productOrderItems;
    private String sn;//订单号
    private String dateTime;
    private BigDecimal totalAmount;
    private BigDecimal originalAmount;
    private BigDecimal discount;
    private BigDecimal receivedAmount;
    private String jobNumber;
    private String comment;
    private BigDecimal shippingFee;
    private String storeName;
    private String jobName;
    /**
     * Objects built with the no-arg constructor start at 0. The Parcel constructor replaces it
     * with whatever int was written.
     */
    private int templateType = 0;//批发模版
    private BigDecimal debtAmount;
    /**
     * Stored on its own and never recomputed here: calTotalQuantity returns a sum but does not
     * assign this field, so callers must set it explicitly.
     */
    private BigDecimal totalQuantity;//总数量
    private List<WholesaleReturnOrder> returnOrders;
    private BigDecimal returnMoney;//本次退款
    private String payMethodName;

    public WholesaleBillPrintData() {
    }

    /**
     * Reads each field in exactly the order writeToParcel writes it. Adding, removing or moving a
     * field in only one of the two methods shifts every later read onto the wrong data. Both list
     * fields are assigned new ArrayLists before readList fills them, so a rebuilt object holds
     * list instances whatever was written.
     */
    protected WholesaleBillPrintData(Parcel in) {
        // The element class's loader is passed so the nested Parcelable or list element types can
        // be resolved when read back.
        wholesaleCustomer = in.readParcelable(WholesaleCustomer.class.getClassLoader());
        productOrderItems = new ArrayList<>();
        in.readList(productOrderItems, WholesaleProductOrderItem.class.getClassLoader());
        sn = in.readString();
        dateTime = in.readString();
        // The BigDecimal fields go out through writeSerializable, so each one is read back with
        // readSerializable and cast.
        totalAmount = (BigDecimal) in.readSerializable();
        originalAmount = (BigDecimal) in.readSerializable();
        discount = (BigDecimal) in.readSerializable();
        receivedAmount = (BigDecimal) in.readSerializable();
        jobNumber = in.readString();
        comment = in.readString();
        shippingFee = (BigDecimal) in.readSerializable();
        // The only primitive field. It sits between shippingFee and debtAmount in both methods and
        // must keep that slot.
        templateType = in.readInt();
        debtAmount = (BigDecimal) in.readSerializable();
        // jobName is read before storeName, matching the write order, although the field
        // declarations list them the other way round.
        jobName = in.readString();
        storeName = in.readString();
        totalQuantity = (BigDecimal) in.readSerializable();
        returnOrders = new ArrayList<>();
        in.readList(returnOrders, WholesaleReturnOrder.class.getClassLoader());
        returnMoney = (BigDecimal) in.readSerializable();
        payMethodName = in.readString();
    }

    public WholesaleCustomer getWholesaleCustomer() {
        return wholesaleCustomer;
    }

    public void setWholesaleCustomer(WholesaleCustomer wholesaleCustomer) {
        this.wholesaleCustomer = wholesaleCustomer;
    }

    public List<WholesaleProductOrderItem> getProductOrderItems() {
        return productOrderItems;
    }

    public void setProductOrderItems(List<WholesaleProductOrderItem> productOrderItems) {
        this.productOrderItems = productOrderItems;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getOriginalAmount() {
        return originalAmount;
    }

    public void setOriginalAmount(BigDecimal originalAmount) {
        this.originalAmount = originalAmount;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getReceivedAmount() {
        return receivedAmount;
    }

    public void setReceivedAmount(BigDecimal receivedAmount) {
        this.receivedAmount = receivedAmount;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public BigDecimal getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public int getTemplateType() {
        return templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public BigDecimal getDebtAmount() {
        return debtAmount;
    }

    public void setDebtAmount(BigDecimal debtAmount) {
        this.debtAmount = debtAmount;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public BigDecimal getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(BigDecimal totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public List<WholesaleReturnOrder> getReturnOrders() {
        return returnOrders;
    }

    public void setReturnOrders(List<WholesaleReturnOrder> returnOrders) {
        this.returnOrders = returnOrders;
    }

    public BigDecimal getReturnMoney() {
        return returnMoney;
    }

    public void setReturnMoney(BigDecimal returnMoney) {
        this.returnMoney = returnMoney;
    }

    public String getPayMethodName() {
        return payMethodName;
    }

    public void setPayMethodName(String payMethodName) {
        this.payMethodName = payMethodName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Writes the fields into the parcel in the order the Parcel constructor reads them.
     *
     * @param parcel Parcel object to write the Parcelable object into
     * @param flags  additional flags about how the object should be written
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The flags are forwarded so the nested customer object is written under the same
        // conditions as this one.
        parcel.writeParcelable(wholesaleCustomer, flags);
        parcel.writeList(productOrderItems);
        parcel.writeString(sn);
        parcel.writeString(dateTime);
        parcel.writeSerializable(totalAmount);
        parcel.writeSerializable(originalAmount);
        parcel.writeSerializable(discount);
        parcel.writeSerializable(receivedAmount);
        parcel.writeString(jobNumber);
        parcel.writeString(comment);
        parcel.writeSerializable(shippingFee);
        parcel.writeInt(templateType);
        parcel.writeSerializable(debtAmount);
        parcel.writeString(jobName);
        parcel.writeString(storeName);
        parcel.writeSerializable(totalQuantity);
        parcel.writeList(returnOrders);
        parcel.writeSerializable(returnMoney);
        // Goes through the getter, which returns the field unchanged, so the value is the same as
        // the other direct field writes.
        parcel.writeString(getPayMethodName());
    }

    /**
     * Starts at zero and adds each item's productQuantity. For example, items with 2 and 3.5 give
     * 5.5, and an empty list gives 0. productOrderItems and every item's quantity must be
     * non-null, otherwise the loop or the add throws NullPointerException.
     */
    public BigDecimal calTotalQuantity() {
        BigDecimal total = BigDecimal.ZERO;
        for (WholesaleProductOrderItem productOrderItem : productOrderItems) {
            total = total.add(productOrderItem.getProductQuantity());
        }
        return total;
    }
}
