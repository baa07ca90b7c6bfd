/*
 * One operation log entry: the cashier and optional guider behind it, the operation type and
 * content, a key content string, a date-time string, its uid and an upload counter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class OperateLog implements Serializable {
    private static final long serialVersionUID = 1L;

    private long cashierUid;
    /**
     * A boxed Long, so an entry with no guider holds null, unlike cashierUid, which defaults to 0.
     */
    private Long guiderUid;
    private String keyContent;
    private String operateContent;
    private String operateDateTime;
    /**
     * The operation type is a free string, not a fixed set of values.
     */
    private String operateType;
    private long uid;
    /**
     * A plain int that changes only through setUploadCount; nothing in the class increments it, so
     * callers read it, add one and write it back.
     */
    private int uploadCount;

    public OperateLog() {
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public Long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(Long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public String getKeyContent() {
        return keyContent;
    }

    public void setKeyContent(String keyContent) {
        this.keyContent = keyContent;
    }

    public String getOperateContent() {
        return operateContent;
    }

    public void setOperateContent(String operateContent) {
        this.operateContent = operateContent;
    }

    public String getOperateDateTime() {
        return operateDateTime;
    }

    public void setOperateDateTime(String operateDateTime) {
        this.operateDateTime = operateDateTime;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }
}
