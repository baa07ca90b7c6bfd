/*
 * Serializable line of a hung order: product uid, name and barcode, quantity, several BigDecimal
 * prices and amounts, discounts, remarks, guider uids and group ids. Gson reads and writes the
 * package text under the JSON key package. Besides the no-arg constructor, a 19-argument
 * constructor fills most fields, leaving disableMergeAndSplit, flag, groupBatchUId, groupUId,
 * packageValue, servingtime and specifiedPrice for the setters.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkProductAttribute4Hang;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SocketHangOrderItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primitive boolean, false until setDisableMergeAndSplit changes it.
     */
    private boolean disableMergeAndSplit;
    private BigDecimal discount;
    private List<SdkProductAttribute4Hang> existingRemarks;
    /**
     * Boxed Integer, so it can be null, unlike the int status; code that unboxes it must check for
     * null first or a NullPointerException follows.
     */
    private Integer flag;
    private long groupBatchUId;
    private long groupUId;
    /**
     * Boxed Long entries in the caller's own list; both the constructor and setGuiderUids store
     * the reference rather than a copy.
     */
    private List<Long> guiderUids;
    /**
     * None of the amount or price fields is computed from another here; netAmount, for example, is
     * whatever the caller supplied, not quantity times a price, and discount, customerDiscount and
     * customerPrice are likewise independent values.
     */
    private BigDecimal netAmount;
    private long orderUid;
    /**
     * package is a Java keyword and cannot name a field, so Gson maps this field to the JSON key
     * package. Renaming the field leaves the JSON key unchanged but alters Java serialization,
     * which matches fields by name; editing the annotation changes the JSON key.
     */
    @SerializedName("package")
    private String packageValue;
    private BigDecimal productBuyingPrice;
    private String productName;
    private BigDecimal productSellingPrice;
    private long productUid;
    private BigDecimal quantity;
    private String remark;
    /**
     * Spelled servingtime, unlike servingTime in SocketHangOrder; Gson and Java serialization both
     * use the exact field name, so the two classes carry the value under different names.
     */
    private String servingtime;
    private BigDecimal specifiedPrice;
    private BigDecimal taxFee;
    private long uid;
    /**
     * Kept as an int, not a boolean; this class attaches no meaning to particular values.
     */
    private int isCustomerDiscount;
    private BigDecimal customerDiscount;
    private BigDecimal customerPrice;
    private long promotionUid;
    private String productBarcode;
    private int status;

    public SocketHangOrderItem() {
    }

    public boolean isDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public void setDisableMergeAndSplit(boolean disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public List<SdkProductAttribute4Hang> getExistingRemarks() {
        return existingRemarks;
    }

    public void setExistingRemarks(List<SdkProductAttribute4Hang> existingRemarks) {
        this.existingRemarks = existingRemarks;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public long getGroupBatchUId() {
        return groupBatchUId;
    }

    public void setGroupBatchUId(long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    public long getGroupUId() {
        return groupUId;
    }

    public void setGroupUId(long groupUId) {
        this.groupUId = groupUId;
    }

    public List<Long> getGuiderUids() {
        return guiderUids;
    }

    public void setGuiderUids(List<Long> guiderUids) {
        this.guiderUids = guiderUids;
    }

    public BigDecimal getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(BigDecimal netAmount) {
        this.netAmount = netAmount;
    }

    public long getOrderUid() {
        return orderUid;
    }

    public void setOrderUid(long orderUid) {
        this.orderUid = orderUid;
    }

    /**
     * Accessor names follow the JSON key rather than the field name packageValue.
     */
    public String getPackage() {
        return packageValue;
    }

    public void setPackage(String packageValue) {
        this.packageValue = packageValue;
    }

    public BigDecimal getProductBuyingPrice() {
        return productBuyingPrice;
    }

    public void setProductBuyingPrice(BigDecimal productBuyingPrice) {
        this.productBuyingPrice = productBuyingPrice;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public BigDecimal getProductSellingPrice() {
        return productSellingPrice;
    }

    public void setProductSellingPrice(BigDecimal productSellingPrice) {
        this.productSellingPrice = productSellingPrice;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getServingtime() {
        return servingtime;
    }

    public void setServingtime(String servingtime) {
        this.servingtime = servingtime;
    }

    public BigDecimal getSpecifiedPrice() {
        return specifiedPrice;
    }

    public void setSpecifiedPrice(BigDecimal specifiedPrice) {
        this.specifiedPrice = specifiedPrice;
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

    public int getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(int isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public long getPromotionUid() {
        return promotionUid;
    }

    public void setPromotionUid(long promotionUid) {
        this.promotionUid = promotionUid;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    /**
     * Assigns each argument to the field of the same name without validation or copying.
     * Neighbouring parameters often share a type, for example discount, customerDiscount and
     * netAmount are all BigDecimal, and orderUid, productUid, promotionUid and uid are all long,
     * so argument order must match exactly, as a swap still compiles.
     */
    public SocketHangOrderItem(BigDecimal discount, BigDecimal customerDiscount, BigDecimal netAmount,
                               String productBarcode, long orderUid, BigDecimal productBuyingPrice,
                               int isCustomerDiscount, BigDecimal customerPrice, String productName,
                               BigDecimal productSellingPrice, long productUid, long promotionUid,
                               BigDecimal quantity, long uid, String remark,
                               List<SdkProductAttribute4Hang> existingRemarks, int status, BigDecimal taxFee,
                               List<Long> guiderUids) {
        this.discount = discount;
        this.customerDiscount = customerDiscount;
        this.netAmount = netAmount;
        this.productBarcode = productBarcode;
        this.orderUid = orderUid;
        this.productBuyingPrice = productBuyingPrice;
        this.isCustomerDiscount = isCustomerDiscount;
        this.customerPrice = customerPrice;
        this.productName = productName;
        this.productSellingPrice = productSellingPrice;
        this.productUid = productUid;
        this.promotionUid = promotionUid;
        this.quantity = quantity;
        this.uid = uid;
        this.remark = remark;
        this.existingRemarks = existingRemarks;
        this.status = status;
        this.taxFee = taxFee;
        this.guiderUids = guiderUids;
    }

}
