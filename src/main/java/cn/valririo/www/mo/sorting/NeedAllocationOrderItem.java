/*
 * Serializable and cloneable line of an order that needs sorting. It holds the product and unit,
 * the ordered quantity, the sorted quantity and shortage, the delivery route position and the
 * allocation details. setSortedValue and setShortageValue move an item into either the sorted
 * state (positive sortingQty) or the short state (positive shortageQuantity). isSorted and
 * isShortage read those states, and NeedAllocationOrder.isItemAllSorted relies on them.
 * isWeighting looks up the product's categories through SyncCateDao the first time it is called
 * and caches the answer in the item.
 */
package cn.valririo.www.mo.sorting;

import app.data.dao.SyncCateDao;

import cn.garravan.valririo.sync.entity.SyncCate;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 需要分拣订单中单个子项
 */

public class NeedAllocationOrderItem implements Serializable,Cloneable{
    /**
     * A primitive int, so it reads 0 until setId is called.
     */
    private int id;
    private String orderSourceType;
    private String orderSourceKey;
    private String orderItemSourceKey;
    private Long supplierUid;
    private Long productUid;
    private String productName;
    private Long productUnitUid;
    private String productUnitName;
    private BigDecimal quantity;
    private BigDecimal shortageQuantity;
    private BigDecimal sortingQty;
    /**
     * A primitive long; setShortageValue resets it to 0, and setSortedValue leaves it unchanged.
     */
    private long sortingProductUnitUid;

    /**
     * Cache for isWeighting: null means the lookup has not run yet, and once filled the stored
     * value is returned.
     */
    private Boolean isWeighting;
    private String remark;

    //配送线路ID
    private Integer deliveryRouteId;
    //配送线路中门店的排序号
    private Integer deliveryRouteStoreSortNumber;
    //分配详情
    private List<AllocationItem> allocationItems;

    public List<AllocationItem> getAllocationItems() {
        return allocationItems;
    }

    public Integer getDeliveryRouteId() {
        return deliveryRouteId;
    }

    public Integer getDeliveryRouteStoreSortNumber() {
        return deliveryRouteStoreSortNumber;
    }

    public int getId() {
        return id;
    }

    public String getOrderItemSourceKey() {
        return orderItemSourceKey;
    }

    public String getOrderSourceKey() {
        return orderSourceKey;
    }

    public String getOrderSourceType() {
        return orderSourceType;
    }

    public String getProductName() {
        return productName;
    }

    public Long getProductUid() {
        return productUid;
    }

    /**
     * 获取商品单位
     */
    public String getProductUnitName() {
        return productUnitName;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public String getRemark() {
        // Replaces null with an empty string and stores it, so this getter never returns null and
        // the field stays non-null afterwards.
        if(remark == null) remark = "";
        return remark;
    }

    public BigDecimal getShortageQuantity() {
        return shortageQuantity;
    }

    public long getSortingProductUnitUid() {
        return sortingProductUnitUid;
    }

    public BigDecimal getSortingQty() {
        return sortingQty;
    }

    public Long getSupplierUid() {
        return supplierUid;
    }

    /**
     * 商品是缺货，未找到
     */
    public boolean isShortage() {
        // Counts only a positive shortage: null, zero or a negative value all mean not short. For
        // example, a shortage of 0 returns false.
        return this.shortageQuantity != null && this.shortageQuantity.compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * 是否有分拣量
     */
    public boolean isSorted() {
        // Uses the same rule as isShortage: only a sortingQty above zero counts as sorted.
        return this.sortingQty != null && sortingQty.compareTo(BigDecimal.ZERO) > 0;
    }

    public boolean isWeighting() {
        // Returns the cached answer without querying again, even if productUid has changed since.
        if(this.isWeighting != null) return this.isWeighting;

        // Set to false before the query, so a lookup that finds nothing is cached as false and is
        // not repeated.
        this.isWeighting = false;
        List<SyncCate> scList =  SyncCateDao.getInstance().query("productUid=?", new String[]{productUid + ""});
        if(scList != null && scList.size() > 0) {
            for(SyncCate sc : scList) {
                // One matching category row flagged 1 is enough, and the loop stops there; any
                // other flag value counts as not weighed.
                if(sc.getIsWeighing() == 1) {
                    this.isWeighting = true;
                    break;
                }
            }
        }
        return this.isWeighting;
    }

    public void setAllocationItems(List<AllocationItem> allocationItems) {
        this.allocationItems = allocationItems;
    }

    public void setDeliveryRouteId(Integer deliveryRouteId) {
        this.deliveryRouteId = deliveryRouteId;
    }

    public void setDeliveryRouteStoreSortNumber(Integer deliveryRouteStoreSortNumber) {
        this.deliveryRouteStoreSortNumber = deliveryRouteStoreSortNumber;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrderItemSourceKey(String orderItemSourceKey) {
        this.orderItemSourceKey = orderItemSourceKey;
    }

    public void setOrderSourceKey(String orderSourceKey) {
        this.orderSourceKey = orderSourceKey;
    }

    public void setOrderSourceType(String orderSourceType) {
        this.orderSourceType = orderSourceType;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setShortageQuantity(BigDecimal shortageQuantity) {
        this.shortageQuantity = shortageQuantity;
    }

    /**
     * 标记未找到
     */
    public void setShortageValue() {
        // Marks the whole ordered quantity as missing. For example, quantity 5 gives shortage 5,
        // sortingQty 0 and sort unit 0, so isShortage becomes true (when quantity is positive) and
        // isSorted becomes false.
        this.shortageQuantity = this.quantity;
        this.sortingQty = BigDecimal.ZERO;
        this.setSortingProductUnitUid(0L);
    }

    /**
     * 标记分拣
     */
    public void setSortedValue(BigDecimal sortingQty) {
        // Clears the shortage, so isShortage turns false and only the sorted state remains. For
        // example, setSortedValue(3) makes isSorted true.
        this.sortingQty = sortingQty;
        this.shortageQuantity = null;
    }

    public void setSortingProductUnitUid(long sortingProductUnitUid) {
        this.sortingProductUnitUid = sortingProductUnitUid;
    }

    public void setSortingQty(BigDecimal sortingQty) {
        this.sortingQty = sortingQty;
    }

    public void setSupplierUid(Long supplierUid) {
        this.supplierUid = supplierUid;
    }

    @Override
    public NeedAllocationOrderItem clone() {
        // Makes a shallow copy: the clone shares the allocationItems list and the BigDecimal
        // references with the original. Because the class implements Cloneable, super.clone does
        // not throw here; if it did, the method would return null.
        NeedAllocationOrderItem cloneItem = null;
        try {
            cloneItem = (NeedAllocationOrderItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloneItem;
    }
}
