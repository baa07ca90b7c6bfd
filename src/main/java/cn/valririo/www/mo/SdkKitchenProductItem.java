/*
 * Represents one ordered dish as a kitchen sees it: order and product uids, price and quantity,
 * cooking and order-product states, combo links through the unique uids, remarks and attributes.
 * Two getters derive and store values on first read. getOrderProductState swaps an unset 0 for 17,
 * and getRemarksAndAttributes caches the text joined by getJointRemarkStr. copyProduct rebuilds an
 * item through the full constructor by reading the source's getters, so copying can change the
 * source's own fields. Equality rests on uid alone.
 */
package cn.valririo.www.mo;

import app.util.ListUtils;
import app.util.StringUtil;

import cn.valririo.www.vo.SdkProductAttribute;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkKitchenProductItem implements Serializable {
    /**
     * The state codes are opaque numbers, and no ordering between them is used here. Only 17 is
     * referenced inside this class, as the default state.
     */
    public static final int ORDER_PRODUCT_NORMAL_STATE = 17;
    public static final int ORDER_PRODUCT_DIRVER_STATE = 18;
    public static final int ORDER_PRODUCT_FINISH_STATE = 19;
    public static final int ORDER_PRODUCT_FINISH_PREPARE_STATE = 191;
    public static final int ORDER_PRODUCT_FINISH_NORMAL_STATE = 192;
    private static final long serialVersionUID = -3110843924378905688L;
    private long uid;
    private long productUid;
    private long orderUid;
    private String name;
    private BigDecimal price;
    private BigDecimal qty;
    private String datetime;
    private String remarks;
    /**
     * Caches the joined attribute and remark text. Once it is non-empty, later changes to remarks
     * or attributes are not reflected unless setRemarksAndAttributes replaces it.
     */
    private String remarksAndAttributes;
    private List<SdkProductAttribute> sdkProductAttributes;
    private String numberName;
    private long cokingTime;
    private int cookingState;
    private int orderProductState;
    private int adsFinishProductState;
    private String cookStartDatetime;
    private String cookFinishTime;
    private String orderProductType;
    private long orderUniqueUid;
    private long uniqueUid;
    private long parentProductUniqueUid;
    private int isParent;
    private String comboName;
    private boolean isChaseProduct = false;
    private boolean isQuickProduct = false;
    private long orderItemId;

    /**
     * Builds a new item through the full constructor. The copy shares the same attribute list and
     * BigDecimal objects as the source, so changing the list in one changes it in both. remarks,
     * orderItemId and socketProduct are not passed, so they stay null or 0 in the copy. Reading
     * through the getters also writes to the source: a stored orderProductState of 0 becomes 17,
     * and empty remarksAndAttributes is filled from the joined text.
     */
    public static SdkKitchenProductItem copyProduct(SdkKitchenProductItem sdkKitchenProductItem) {
        return new SdkKitchenProductItem(sdkKitchenProductItem.getUid(),
                sdkKitchenProductItem.getProductUid(), sdkKitchenProductItem.getOrderUid(),
                sdkKitchenProductItem.getName(), sdkKitchenProductItem.getPrice(),
                sdkKitchenProductItem.getQty(), sdkKitchenProductItem.getDatetime(),
                sdkKitchenProductItem.getRemarksAndAttributes(), sdkKitchenProductItem.getSdkProductAttributes(), sdkKitchenProductItem.getNumberName(),
                sdkKitchenProductItem.getCokingTime(), sdkKitchenProductItem.getCookingState(), sdkKitchenProductItem.getOrderProductState(), sdkKitchenProductItem.getAdsFinishProductState(),
                sdkKitchenProductItem.getCookFinishTime(), sdkKitchenProductItem.getCookStartDatetime(), sdkKitchenProductItem.getOrderProductType(),
                sdkKitchenProductItem.getOrderUniqueUid(), sdkKitchenProductItem.getUniqueUid(), sdkKitchenProductItem.getParentProductUniqueUid(), sdkKitchenProductItem.getIsParent(), sdkKitchenProductItem.getComboName(), sdkKitchenProductItem.getIsChaseProduct(), sdkKitchenProductItem.getIsQuickProduct());
    }

    @Override
    public boolean equals(Object o) {
        // Matches on uid only, so two items from different orders with the same uid are equal.
        // instanceof also lets a subclass instance compare equal.
        if (o == null || !(o instanceof SdkKitchenProductItem))
            return false;
        return ((SdkKitchenProductItem) o).getUid() == uid;
    }

    public int getAdsFinishProductState() {
        return adsFinishProductState;
    }

    public long getCokingTime() {
        return cokingTime;
    }

    public String getComboName() {
        return comboName;
    }

    public String getCookFinishTime() {
        return cookFinishTime;
    }

    public String getCookStartDatetime() {
        return cookStartDatetime;
    }

    public int getCookingState() {
        return cookingState;
    }

    public String getDatetime() {
        return datetime;
    }

    public boolean getIsChaseProduct() {
        return isChaseProduct;
    }

    public int getIsParent() {
        return isParent;
    }

    public boolean getIsQuickProduct() {
        return isQuickProduct;
    }

    public String getJointRemarkStr() {
        // Joins each attribute name, then the remarks, each followed by a comma, and cuts the
        // final comma. For example, attributes Spicy and Large with remarks No ice build
        // "Spicy,Large,No ice," and return "Spicy,Large,No ice". With neither part present it
        // returns "".
        String jointRemark = "";
        if (ListUtils.isNotEmpty(sdkProductAttributes) || StringUtil.isNotEmpty(remarks)) {
            if (ListUtils.isNotEmpty(sdkProductAttributes))
                for (SdkProductAttribute attribute : sdkProductAttributes)
                    jointRemark += attribute.getAttributeName() + ",";

            if (StringUtil.isNotEmpty(remarks))
                jointRemark += remarks + ",";

            // Reached only when one of the two checks passed, so the last character is a comma
            // added by that part.
            jointRemark = jointRemark.substring(0, jointRemark.length() - 1);

        }
        return jointRemark;
    }

    public String getName() {
        return name;
    }

    public String getNumberName() {
        return numberName;
    }

    public long getOrderItemId() {
        return orderItemId;
    }

    public int getOrderProductState() {
        // Writes the default back into the field, so the getter has a side effect. A later
        // setOrderProductState(0) is again read as 17.
        if (orderProductState == 0)
            orderProductState = ORDER_PRODUCT_NORMAL_STATE;

        return orderProductState;
    }

    public String getOrderProductType() {
        return orderProductType;
    }

    public long getOrderUid() {
        return orderUid;
    }

    public long getOrderUniqueUid() {
        return orderUniqueUid;
    }

    public long getParentProductUniqueUid() {
        return parentProductUniqueUid;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getRemarksAndAttributes() {
        // A non-empty cached value wins over the current remarks and attributes.
        if (StringUtil.isNotEmpty(remarksAndAttributes))
            return remarksAndAttributes;

        // An empty joined result fails the check above on the next call, so it is rebuilt each
        // time until some text exists.
        remarksAndAttributes = getJointRemarkStr();

        return remarksAndAttributes;
    }

    public List<SdkProductAttribute> getSdkProductAttributes() {
        return sdkProductAttributes;
    }

    public long getUid() {
        return uid;
    }

    public long getUniqueUid() {
        return uniqueUid;
    }

    public void setAdsFinishProductState(int adsFinishProductState) {
        this.adsFinishProductState = adsFinishProductState;
    }

    public void setChaseProduct(boolean chaseProduct) {
        isChaseProduct = chaseProduct;
    }

    public void setCokingTime(long cokingTime) {
        this.cokingTime = cokingTime;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public void setCookFinishTime(String cookFinishTime) {
        this.cookFinishTime = cookFinishTime;
    }

    public void setCookStartDatetime(String cookStartDatetime) {
        this.cookStartDatetime = cookStartDatetime;
    }

    public void setCookingState(int cookingState) {
        this.cookingState = cookingState;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setIsParent(int isParent) {
        this.isParent = isParent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumberName(String numberName) {
        this.numberName = numberName;
    }

    public void setOrderItemId(long orderItemId) {
        this.orderItemId = orderItemId;
    }

    public void setOrderProductState(int orderProductState) {
        this.orderProductState = orderProductState;
    }

    public void setOrderProductType(String orderProductType) {
        this.orderProductType = orderProductType;
    }

    public void setOrderUid(long orderUid) {
        this.orderUid = orderUid;
    }

    public void setOrderUniqueUid(long orderUniqueUid) {
        this.orderUniqueUid = orderUniqueUid;
    }

    public void setParentProductUniqueUid(long parentProductUniqueUid) {
        this.parentProductUniqueUid = parentProductUniqueUid;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setQuickProduct(boolean quickProduct) {
        isQuickProduct = quickProduct;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setRemarksAndAttributes(String remarksAndAttributes) {
        this.remarksAndAttributes = remarksAndAttributes;
    }

    public void setSdkProductAttributes(List<SdkProductAttribute> sdkProductAttributes) {
        this.sdkProductAttributes = sdkProductAttributes;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUniqueUid(long uniqueUid) {
        this.uniqueUid = uniqueUid;
    }

    @Override
    public String toString() {
        // Reads fields directly rather than through getters. orderProductState may therefore show
        // 0, and remarksAndAttributes may show null, where the getters would return 17 or the
        // joined text.
        return "SdkKitchenProductItem [orderUniqueUid=" + orderUniqueUid + ", uniqueUid=" + uniqueUid
                + ", parentProductUniqueUid=" + parentProductUniqueUid + ", isParent=" + isParent + ", uid=" + uid
                + ", productUid=" + productUid + ", orderUid=" + orderUid + ", name=" + name + ", price=" + price
                + ", qty=" + qty + ", datetime=" + datetime + ", remarks=" + remarks + ", remarksAndAttributes="
                + remarksAndAttributes + ", sdkProductAttributes=" + sdkProductAttributes + ", numberName="
                + numberName + ", cokingTime=" + cokingTime + ", cookingState=" + cookingState + ", orderProductState="
                + orderProductState + ", adsFinishProductState=" + adsFinishProductState + ", cookStartDatetime="
                + cookStartDatetime + ", cookFinishTime=" + cookFinishTime + ", orderProductType=" + orderProductType
                + ", comboName=" + comboName + ", isChaseProduct=" + isChaseProduct + ", isQuickProduct="
                + isQuickProduct + ", socketProduct=" + socketProduct + "]";
    }

    private int socketProduct;

    public SdkKitchenProductItem() {
    }

    /**
     * Takes remarksAndAttributes already joined rather than raw remarks, so remarks stays null
     * after this constructor. cookFinishTime comes before cookStartDatetime in the parameter list,
     * so callers must pass them in that order.
     */
    public SdkKitchenProductItem(long uid, long productUid, long orderUid, String name, BigDecimal price, BigDecimal qty, String datetime, String remarksAndAttributes, List<SdkProductAttribute> sdkProductAttributes, String numberName, long cokingTime, int cookingState, int orderProductState, int adsFinishProductState, String cookFinishTime, String cookStartDatetime, String orderProductType, long orderUniqueUid, long uniqueUid, long parentProductUniqueUid, int isParent, String comboName, boolean isChaseProduct, boolean isQuickProduct) {
        this.uid = uid;
        this.productUid = productUid;
        this.orderUid = orderUid;
        this.name = name;
        this.price = price;
        this.qty = qty;
        this.datetime = datetime;
        this.remarksAndAttributes = remarksAndAttributes;
        this.sdkProductAttributes = sdkProductAttributes;
        this.numberName = numberName;
        this.cokingTime = cokingTime;
        this.cookingState = cookingState;
        this.orderProductState = orderProductState;
        this.adsFinishProductState = adsFinishProductState;
        this.cookFinishTime = cookFinishTime;
        this.cookStartDatetime = cookStartDatetime;
        this.orderProductType = orderProductType;
        this.orderUniqueUid = orderUniqueUid;
        this.uniqueUid = uniqueUid;
        this.parentProductUniqueUid = parentProductUniqueUid;
        this.isParent = isParent;
        this.comboName = comboName;
        this.isChaseProduct = isChaseProduct;
        this.isQuickProduct = isQuickProduct;
    }
}
