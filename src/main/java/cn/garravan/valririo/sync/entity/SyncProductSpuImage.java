/*
 * Mutable holder for one productspuimage row. It stores an image path tied to an spu string, with
 * a cover flag, a position, and created/updated times kept as text. Every field has a bare
 * getter/setter with no checks.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table productspuimage.
 */
public class SyncProductSpuImage extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private long uid;
    /**
     * Unlike the long uid keys, the spu is a String, so null and empty are both possible values.
     * Any matching on it is by text rather than by number.
     */
    private String spu;
    /**
     * An int flag. Nothing limits it to 0 and 1, and an unset instance reads 0.
     */
    private int isCover;
    private String path;
    /**
     * An unset instance has position 0, the same as one explicitly set to 0. Duplicate positions
     * are not prevented here.
     */
    private int orderIndex;
    private String createdDatetime;
    private String updatedDatetime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getSpu() {
        return spu;
    }

    public void setSpu(String spu) {
        this.spu = spu;
    }

    public int getIsCover() {
        return isCover;
    }

    public void setIsCover(int isCover) {
        this.isCover = isCover;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }
}
