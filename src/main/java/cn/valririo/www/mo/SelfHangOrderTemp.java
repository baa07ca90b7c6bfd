/*
 * Flat Serializable record of one hung order: order and table numbers, hang and pay times as
 * strings, the amount paid as a BigDecimal, an int pay method code and status, and the uid and
 * userId. It holds no logic, and each field is read and written through a plain getter and setter
 * pair.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SelfHangOrderTemp implements Serializable {
    /**
     * Java serialization compares this value with the one stored in a stream; changing it makes
     * instances written earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String details;
    /**
     * Both times are plain strings, so nothing here parses or checks their format.
     */
    private String hangTime;
    private String hostExtensionVersion;
    private String orderNo;
    /**
     * BigDecimal keeps the amount exact; it stays null until setPayAmount is called, while the int
     * and long fields read 0.
     */
    private BigDecimal payAmount;
    private int payMethodCode;
    private String payTime;
    private int status;
    private String tableNo;
    private long uid;
    private int userId;

    public SelfHangOrderTemp() {
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getHangTime() {
        return hangTime;
    }

    public void setHangTime(String hangTime) {
        this.hangTime = hangTime;
    }

    public String getHostExtensionVersion() {
        return hostExtensionVersion;
    }

    public void setHostExtensionVersion(String hostExtensionVersion) {
        this.hostExtensionVersion = hostExtensionVersion;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTableNo() {
        return tableNo;
    }

    public void setTableNo(String tableNo) {
        this.tableNo = tableNo;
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
