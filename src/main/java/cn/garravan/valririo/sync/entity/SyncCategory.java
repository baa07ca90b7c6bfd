/*
 * Plain holder of one category row with no logic. Its table is what MappingCollection derives from
 * the class name: SyncCategory minus Sync, lower-cased to category.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table category.
 */
public class SyncCategory extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private long uid;
    /**
     * The only boxed field, so null is a possible value and must be checked before unboxing. uid,
     * by contrast, is a primitive long that reads 0 until set.
     */
    private Long parentUid;
    private int categoryImageId;
    private String name;
    /**
     * enable is an int flag, not a boolean.
     */
    private int enable;
    /**
     * categoryOrder is an int here but an Integer in SyncCategoryOption, so code that copies
     * between them must handle a null there.
     */
    private int categoryOrder;
    /**
     * The timestamps are plain Strings that this class neither parses nor checks.
     */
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

    public Long getParentUid() {
        return parentUid;
    }

    public void setParentUid(Long parentUid) {
        this.parentUid = parentUid;
    }

    public int getCategoryImageId() {
        return categoryImageId;
    }

    public void setCategoryImageId(int categoryImageId) {
        this.categoryImageId = categoryImageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getCategoryOrder() {
        return categoryOrder;
    }

    public void setCategoryOrder(int categoryOrder) {
        this.categoryOrder = categoryOrder;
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
