/*
 * Holds one product's stock-taking entry: the SdkProduct being counted, a sync uid, the counted
 * stock and quantities, the counting unit, plan and participant ids, and any batch stock items.
 * Two entries are equal when they share both syncUid and product, while sorting follows the
 * product's own ordering. Entries can therefore be deduplicated in hash collections by sync uid
 * and product and listed in product order. convertToProduct turns an entry into a Product carrying
 * the counted stock, and deepCopy builds a new entry from a subset of the fields.
 */
package cn.valririo.www.mo;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.valririo.www.vo.SdkProduct;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

// 商品盘存实体
public class SdkProductCK implements Serializable, Comparable<SdkProductCK> {

    /**
     * Values for adjustType: 0 when the product is not adjusted by batch, 1 when a batch stock
     * entry is added and 2 when an existing one is adjusted; the field is an Integer, so null is
     * also possible, and setAdjustType checks none of these.
     */
    public static final int BATCH_STOCK_ITEM_ADJUST_TYPE_NONE = 0; // 非批次调整
    public static final int BATCH_STOCK_ITEM_ADJUST_TYPE_NEW = 1; // 新增
    public static final int BATCH_STOCK_ITEM_ADJUST_TYPE_ADJUST = 2; // 调整

    /**
     * Keeps Java serialization compatible across recompiles; changing it makes previously
     * serialized entries fail to deserialize.
     */
    private static final long serialVersionUID = -9196079025474951874L;
    private SdkProduct sdkProduct;
    private long syncUid;
    private BigDecimal updateStock;  // 盘点实时库存
    private String remarks;
    private Long productUnitUid; // 盘点单位
    private String productUnitName;
    private String updateUnitName;
    private BigDecimal actualQuantity; // 盘点数量
    private Long participantUid;
    private Long planUid;
    private BigDecimal giftQuantity; // 盘点赠送部分
    private BigDecimal actualGiftQuantity;
    /**
     * Declared as ArrayList rather than List, so the getter and setter require that concrete type;
     * convertToProduct hands this same reference to the Product.
     */
    private ArrayList<SyncStockTakingPlanProductBatchStockItem> batchStockItems;
    /** 1 when the product is counted by serial number; null when not yet known. */
    private Integer enableSn;

    public Integer getEnableSn() {
        return enableSn;
    }

    public void setEnableSn(Integer enableSn) {
        this.enableSn = enableSn;
    }
    private Integer varianceConfirmation; // 是否需要确认差异
    private Integer adjustType; // 1新增2调整 0非批次调整

    public SdkProductCK(SdkProduct sdkProduct, long syncUid) {
        this.sdkProduct = sdkProduct;
        this.syncUid = syncUid;
    }

    /**
     * Builds a Product from the wrapped product and updateStock, then carries over remarks,
     * counting unit uid and name, batch stock items and adjust type; the counted and gift
     * quantities, plan and participant ids, syncUid, enableSn and varianceConfirmation are not
     * passed on.
     */
    public Product convertToProduct() {
        Product product = new Product(sdkProduct, updateStock);
        product.setRemarks(remarks);
        product.setProductUnitUid(productUnitUid);
        product.setProductUnitName(productUnitName);
        product.setBatchStockItems(batchStockItems);
        product.setAdjustType(adjustType);
        return product;
    }

    /**
     * The new entry is built with the same SdkProduct and syncUid, so it is equal to this one and
     * hashes the same. updateStock, actualQuantity and actualGiftQuantity must all be non-null,
     * because add is called on each and a null field throws NullPointerException. giftQuantity,
     * productUnitUid, productUnitName, batchStockItems, adjustType, varianceConfirmation and
     * enableSn are not set and stay null in the copy.
     */
    public SdkProductCK deepCopy() {
        SdkProductCK sdkProductCK = new SdkProductCK(sdkProduct, syncUid);
        sdkProductCK.setUpdateStock(updateStock.add(BigDecimal.ZERO));
        sdkProductCK.setRemarks(remarks);
        sdkProductCK.setUpdateUnitName(updateUnitName);
        sdkProductCK.setActualQuantity(actualQuantity.add(BigDecimal.ZERO));
        sdkProductCK.setParticipantUid(participantUid);
        sdkProductCK.setPlanUid(planUid);
        sdkProductCK.setActualGiftQuantity(actualGiftQuantity.add(BigDecimal.ZERO));
        sdkProductCK.setActualQuantity(actualQuantity);
        return sdkProductCK;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // An exact class match rather than instanceof, so a subclass instance never equals a plain
        // SdkProductCK; this entry's sdkProduct must be non-null or the comparison below throws
        // NullPointerException.
        if (obj.getClass() == SdkProductCK.class) {
            SdkProductCK sdkProductCK = (SdkProductCK) obj;
            if (this.syncUid == sdkProductCK.syncUid && this.sdkProduct.equals(sdkProductCK.getSdkProduct())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Folds the 64-bit syncUid into 32 bits as Long.hashCode does, e.g. syncUid 4294967299 (high
     * word 1, low word 3) gives 3 ^ 1 = 2; leaving the product out still agrees with equals, since
     * equal entries always share syncUid.
     */
    @Override
    public int hashCode() {
        return (int) (syncUid ^ (syncUid >>> 32));
    }

    public BigDecimal getActualGiftQuantity() {
        return actualGiftQuantity;
    }

    public BigDecimal getActualQuantity() {
        return actualQuantity;
    }

    public Integer getAdjustType() {
        return adjustType;
    }

    public ArrayList<SyncStockTakingPlanProductBatchStockItem> getBatchStockItems() {
        return batchStockItems;
    }

    public BigDecimal getGiftQuantity() {
        return giftQuantity;
    }

    public Long getParticipantUid() {
        return participantUid;
    }

    public Long getPlanUid() {
        return planUid;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public String getRemarks() {
        return remarks;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public long getSyncUid() {
        return syncUid;
    }

    public BigDecimal getUpdateStock() {
        return updateStock;
    }

    public String getUpdateUnitName() {
        return updateUnitName;
    }

    public Integer getVarianceConfirmation() {
        return varianceConfirmation;
    }

    public void setActualGiftQuantity(BigDecimal actualGiftQuantity) {
        this.actualGiftQuantity = actualGiftQuantity;
    }

    public void setActualQuantity(BigDecimal actualQuantity) {
        this.actualQuantity = actualQuantity;
    }

    public void setAdjustType(Integer adjustType) {
        this.adjustType = adjustType;
    }

    public void setBatchStockItems(ArrayList<SyncStockTakingPlanProductBatchStockItem> batchStockItems) {
        this.batchStockItems = batchStockItems;
    }

    public void setGiftQuantity(BigDecimal giftQuantity) {
        this.giftQuantity = giftQuantity;
    }

    public void setParticipantUid(Long participantUid) {
        this.participantUid = participantUid;
    }

    public void setPlanUid(Long planUid) {
        this.planUid = planUid;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public void setSyncUid(long syncUid) {
        this.syncUid = syncUid;
    }

    public void setUpdateStock(BigDecimal updateStock) {
        this.updateStock = updateStock;
    }

    public void setUpdateUnitName(String updateUnitName) {
        this.updateUnitName = updateUnitName;
    }

    public void setVarianceConfirmation(Integer varianceConfirmation) {
        this.varianceConfirmation = varianceConfirmation;
    }

    /**
     * Ordering comes entirely from SdkProduct.compareTo on the wrapped products, with syncUid
     * playing no part; o must be non-null.
     */
    @Override
    public int compareTo(SdkProductCK o) {
        return sdkProduct.compareTo(o.sdkProduct);
    }
}
