/*
 * Serializable refund request for a product order: its own uid, the product order id and that
 * order's user id, an int state, a comment, and create and update times as Strings. All accessors
 * are plain pass-throughs; nothing here checks the state value or that the update time follows the
 * create time.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SyncProductOrderRefundRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String comment;
    /**
     * Both times are Strings exactly as set; no time zone or format is applied.
     */
    private String createDateTime;
    /**
     * The three ids are primitive longs, so a missing one reads as 0 rather than null.
     */
    private long productOrderId;
    private long productOrderUserId;
    /**
     * An int with no named values in this class; it defaults to 0 when unset.
     */
    private int state;
    private long uid;
    private String updateDateTime;

    public SyncProductOrderRefundRequest() {
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public long getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(long productOrderId) {
        this.productOrderId = productOrderId;
    }

    public long getProductOrderUserId() {
        return productOrderUserId;
    }

    public void setProductOrderUserId(long productOrderUserId) {
        this.productOrderUserId = productOrderUserId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }
}
