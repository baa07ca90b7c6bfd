/*
 * Describes one attribute package as a bean whose seven instance fields are each read and written
 * through their own accessor pair, with no checks or defaults beyond Java's zero and null.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table productAttributePackage.
 */
public class SyncProductAttributePackage extends Entity {

    /**
     * Serialization version id for this class.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private long uid;
    private String packageName;
    private int packageType;
    /**
     * Sort value is text, so if entries are ordered by it, "10" comes before "9" unless the caller
     * compares numerically.
     */
    private String sortValue;
    /**
     * Int flag; an unset value reads as 0.
     */
    private int enjoyDiscount;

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

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getPackageType() {
        return packageType;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public String getSortValue() {
        return sortValue;
    }

    public void setSortValue(String sortValue) {
        this.sortValue = sortValue;
    }

    public int getEnjoyDiscount() {
        return enjoyDiscount;
    }

    public void setEnjoyDiscount(int enjoyDiscount) {
        this.enjoyDiscount = enjoyDiscount;
    }
}
