/*
 * Holds one downloaded semi-finished product row as plain fields with getters and setters and no
 * logic. The userId, uid and productUid are primitives that read 0 until set, while
 * semiFinishedProductUid is a nullable Long.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table semifinishedproduct.
 */
public class SyncSemiFinishedProduct extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    private long productUid;
    /**
     * Unlike productUid, this is a Long, so it can be null; unboxing it into a long when null
     * throws NullPointerException.
     */
    private Long semiFinishedProductUid;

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

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public Long getSemiFinishedProductUid() {
        return semiFinishedProductUid;
    }

    public void setSemiFinishedProductUid(Long semiFinishedProductUid) {
        this.semiFinishedProductUid = semiFinishedProductUid;
    }
}
