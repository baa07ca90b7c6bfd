/*
 * Records that one product carries one tag for a given user id, with a creation time, as a
 * serializable pair of uids.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductTagMapping implements Serializable {
    private static final long serialVersionUID = 1L;

    private long productTagUid;
    private long productUid;
    private int userId;
    /**
     * Text rather than a date type; null when the object is built with the empty constructor.
     */
    private String createdDateTime;

    public SdkProductTagMapping() {
    }

    /**
     * Stores the four values as given, with no check that the uids are non-zero or that the pair
     * is not already recorded.
     */
    public SdkProductTagMapping(int userId, long productUid, long productTagUid, String createdDateTime) {
        this.userId = userId;
        this.productUid = productUid;
        this.productTagUid = productTagUid;
        this.createdDateTime = createdDateTime;
    }

    public long getProductTagUid() {
        return productTagUid;
    }

    public void setProductTagUid(long productTagUid) {
        this.productTagUid = productTagUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }
}
