/*
 * Holds one face recognition log entry as a serializable bean with three identifiers of different
 * types: customerUid is text, uid is a long and userId is an int, so callers convert between them
 * themselves.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class FaceRecognitionLog implements Serializable {
    private static final long serialVersionUID = 1L;

    private String customerUid;
    /**
     * The date and time are kept as an unparsed string, and no format is checked here.
     */
    private String datetime;
    /**
     * A primitive int, so a result that was never set reads as 0 rather than null.
     */
    private int resultCode;
    private long uid;
    private int userId;

    public FaceRecognitionLog() {
    }

    public String getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(String customerUid) {
        this.customerUid = customerUid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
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
