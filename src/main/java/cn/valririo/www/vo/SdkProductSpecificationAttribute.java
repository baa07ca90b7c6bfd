/*
 * Holds one attribute value of a specification: its own uid, the uid of the specification it
 * belongs to, a name, a user id and a creation time.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductSpecificationAttribute implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stored as text exactly as set.
     */
    private String createdDateTime;
    private String name;
    /**
     * Links to a specification only by uid, not by reference; an attribute never given a
     * specification reads 0 here.
     */
    private long specificationUid;
    private long uid;
    private int userId;

    public SdkProductSpecificationAttribute() {
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSpecificationUid() {
        return specificationUid;
    }

    public void setSpecificationUid(long specificationUid) {
        this.specificationUid = specificationUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
