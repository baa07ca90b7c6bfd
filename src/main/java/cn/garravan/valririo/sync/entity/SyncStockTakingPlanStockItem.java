/*
 * Pairs a product's counted stock in a stock-taking plan with the per-batch counts behind it, held
 * as a list of SyncStockTakingPlanProductBatchStockItem. The class only stores and returns values.
 * It does not sum the batches into takingStock or check that each batch's plan and product uids
 * match this item's.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;
import java.util.List;

/**
 * Record the data sync downloads from the cloud API and stores in table stocktakingplanstockitem.
 */
public class SyncStockTakingPlanStockItem extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    private long stockTakingPlanUid;
    private long productUid;
    /**
     * Exact decimal count, null until set; whether it equals the batches' total is up to whoever
     * fills this object.
     */
    private BigDecimal takingStock;
    private Long takingStockUnitUid;
    /**
     * The list is kept by reference, so edits through the getter's result change this item, and it
     * is null, not empty, until set.
     */
    private List<SyncStockTakingPlanProductBatchStockItem> batchStockTakingItems;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getStockTakingPlanUid() {
        return stockTakingPlanUid;
    }

    public void setStockTakingPlanUid(long stockTakingPlanUid) {
        this.stockTakingPlanUid = stockTakingPlanUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getTakingStock() {
        return takingStock;
    }

    public void setTakingStock(BigDecimal takingStock) {
        this.takingStock = takingStock;
    }

    public Long getTakingStockUnitUid() {
        return takingStockUnitUid;
    }

    public void setTakingStockUnitUid(Long takingStockUnitUid) {
        this.takingStockUnitUid = takingStockUnitUid;
    }

    public List<SyncStockTakingPlanProductBatchStockItem> getBatchStockTakingItems() {
        return batchStockTakingItems;
    }

    public void setBatchStockTakingItems(List<SyncStockTakingPlanProductBatchStockItem> batchStockTakingItems) {
        this.batchStockTakingItems = batchStockTakingItems;
    }
}
