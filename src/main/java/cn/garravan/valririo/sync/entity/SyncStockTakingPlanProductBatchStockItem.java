/*
 * Holds one counted batch of a product within a stock-taking plan, tied by uid to the plan, to the
 * participant who counted and to the product, plus a batch number. It carries several stock
 * figures (base-unit stock, counted stock with an optional unit, and old, new and previous new
 * stock), an optional adjust type and a submit time. Lists of these objects hang off
 * SyncStockTakingPlanStockItem. No method relates the figures to one another; each is stored and
 * returned as set.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Record the data sync downloads from the cloud API and stores in table stocktakingplanproductbatchstockitem.
 */
public class SyncStockTakingPlanProductBatchStockItem extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    private long stockTakingPlanUid;
    private long participantUid;
    private long productUid;
    /**
     * Batch number as text, null until set.
     */
    private String productBatchNo;
    /**
     * Every stock figure is BigDecimal, so decimal quantities stay exact, and each is null until
     * set, so code doing arithmetic on them must handle null first.
     */
    private BigDecimal baseUnitStock;
    private BigDecimal takingStock;
    /**
     * Boxed Long, so it can be null, while the primitive uids above read 0 when unset.
     */
    private Long takingStockUnitUid;
    private BigDecimal oldStock;
    private BigDecimal newStock;
    private BigDecimal preNewStock;
    /**
     * Boxed Integer, so null can mean that no adjust type was recorded, which is distinct from any
     * numeric code.
     */
    private Integer adjustType;
    private Date submitTime;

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

    public long getParticipantUid() {
        return participantUid;
    }

    public void setParticipantUid(long participantUid) {
        this.participantUid = participantUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductBatchNo() {
        return productBatchNo;
    }

    public void setProductBatchNo(String productBatchNo) {
        this.productBatchNo = productBatchNo;
    }

    public BigDecimal getBaseUnitStock() {
        return baseUnitStock;
    }

    public void setBaseUnitStock(BigDecimal baseUnitStock) {
        this.baseUnitStock = baseUnitStock;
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

    public BigDecimal getOldStock() {
        return oldStock;
    }

    public void setOldStock(BigDecimal oldStock) {
        this.oldStock = oldStock;
    }

    public BigDecimal getNewStock() {
        return newStock;
    }

    public void setNewStock(BigDecimal newStock) {
        this.newStock = newStock;
    }

    public BigDecimal getPreNewStock() {
        return preNewStock;
    }

    public void setPreNewStock(BigDecimal preNewStock) {
        this.preNewStock = preNewStock;
    }

    public Integer getAdjustType() {
        return adjustType;
    }

    public void setAdjustType(Integer adjustType) {
        this.adjustType = adjustType;
    }

    public Date getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(Date submitTime) {
        this.submitTime = submitTime;
    }
}
