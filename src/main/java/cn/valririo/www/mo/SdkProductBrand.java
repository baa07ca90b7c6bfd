/*
 * Holds a product brand: its name, an int id, a long uid, a user id and its creation time. Numbers
 * default to 0 and strings to null when not set.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkProductBrand implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as a string; it is not parsed or validated here.
     */
    private String createdDateTime;
    private int id;
    private String name;
    private long uid;
    private int userId;

    public SdkProductBrand() {
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
