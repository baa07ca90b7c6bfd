/*
 * Describes one scope entry of a stock-taking plan: the owning plan's uid, a scope type and an
 * optional entity key, all passed through unchanged. SyncStockTakingPlan holds a list of these.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table stocktakingplanscope.
 */
public class SyncStockTakingPlanScope extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    private long stockTakingPlanUid;
    private int scopeType;
    /**
     * Boxed Long, so it can be null, whereas scopeType is a primitive int that reads 0 when never
     * set.
     */
    private Long entityKey;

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

    public int getScopeType() {
        return scopeType;
    }

    public void setScopeType(int scopeType) {
        this.scopeType = scopeType;
    }

    public Long getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(Long entityKey) {
        this.entityKey = entityKey;
    }
}
