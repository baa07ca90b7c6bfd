package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table stocktakingitemadjust.
 */
public class SyncStockTakingItemAdjust extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;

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
}
