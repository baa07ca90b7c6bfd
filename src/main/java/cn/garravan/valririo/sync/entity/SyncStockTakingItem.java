/*
 * Carries one stock-taking line from the cloud: the plan and product it belongs to, the stock
 * before and after counting, and an optional unit uid. Setters store values as given and getters
 * return the same references, with no checks between fields.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table stocktakingitem.
 */
public class SyncStockTakingItem extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    /**
     * Links this line to its plan by uid; as a primitive long it reads 0 when never set.
     */
    private long stockTakingPlanUid;
    private long productUid;
    /**
     * Old and new stock are BigDecimal so fractional quantities keep their exact decimal digits;
     * both stay null until set.
     */
    private BigDecimal oldStock;
    private BigDecimal newStock;
    /**
     * Boxed Long, so null can stand for no unit given, unlike the primitive uids above.
     */
    private Long takingStockUnitUid;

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

    public Long getTakingStockUnitUid() {
        return takingStockUnitUid;
    }

    public void setTakingStockUnitUid(Long takingStockUnitUid) {
        this.takingStockUnitUid = takingStockUnitUid;
    }
}
