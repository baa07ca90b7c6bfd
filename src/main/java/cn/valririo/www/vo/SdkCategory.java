/*
 * Represents a product category node with a name, enable flag, timestamps, owner id, display order
 * and an optional parent. The parent is kept twice, as an object reference and as a separate uid,
 * and nothing keeps the two in step. Equality and hashing use only `uid`.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * 品类
 */

public class SdkCategory implements Serializable {

    private static final long serialVersionUID = 963805898367004274L;

    private long uid;
    /**
     * Set by the full constructor and by `setSdkParent`. It is not derived from `parentUid` and
     * does not update it.
     */
    private SdkCategory sdkParent;
    /**
     * No constructor sets this field, so it stays 0 unless `setParentUid` is called, even when
     * `sdkParent` is present.
     */
    private long parentUid;
    private String name;
    private int enable;
    private String createdDatetime;
    private String updatedDatetime;

    private int userId;
    private int categoryOrder;

    /**
     * Sets the parent object but leaves `parentUid`, `userId` and `categoryOrder` at 0.
     */
    public SdkCategory(long uid, SdkCategory sdkParent, String name, int enable, String createdDatetime, String updatedDatetime) {
        this.uid = uid;
        this.sdkParent = sdkParent;
        this.name = name;
        this.enable = enable;
        this.createdDatetime = createdDatetime;
        this.updatedDatetime = updatedDatetime;
    }

    public SdkCategory(long uid) {
        this.uid = uid;
    }

    /**
     * A lightweight form carrying only uid and name; the parent and timestamps stay null and
     * `enable` stays 0.
     */
    public SdkCategory(long uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    @Override
    public boolean equals(Object object) {
        // Uses `instanceof`, so a subclass instance with the same uid is also equal.
        if (this == object)
            return true;
        else if (object instanceof SdkCategory) {
            return ((SdkCategory) object).uid == this.uid;
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same high/low XOR fold as `Long.hashCode`, which keeps it consistent with the
        // uid-only `equals`.
        return (int) (uid ^ (uid >>> 32));
    }

    public int getCategoryOrder() {
        return categoryOrder;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public int getEnable() {
        return enable;
    }

    public String getName() {
        return name;
    }

    public long getParentUid() {
        return parentUid;
    }

    public SdkCategory getSdkParent() {
        return sdkParent;
    }

    public long getUid() {
        return uid;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public int getUserId() {
        return userId;
    }

    public void setCategoryOrder(int categoryOrder) {
        this.categoryOrder = categoryOrder;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentUid(long parentUid) {
        this.parentUid = parentUid;
    }

    public void setSdkParent(SdkCategory sdkParent) {
        this.sdkParent = sdkParent;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
