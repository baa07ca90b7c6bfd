/*
 * Stores one payment method used on a third-party takeout order: the pay code and name, a payment
 * uid, a status, a bound serial string and two spare text fields. It has accessors only, with no
 * logic.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * 第三方收银支付方式类（外卖交易）
 * Android持久化
 */

public class SdkThirdPartyPayment implements Serializable {

    /**
     * Values for status; since status is an int that defaults to 0, a newly created payment reads
     * as STATUS_PAID until setStatus(STATUS_REVERSE) is called.
     */
    public static final int STATUS_PAID = 0;

    public static final int STATUS_REVERSE = 1;

    private static final long serialVersionUID = 2329564234098437722L;

    private int payCode;

    private String payName;

    private String payUid;

    private int status;

    // 绑定的字段
    private String sn;

    /**
     * reserve1 and reserve2 are free text with no meaning assigned anywhere in this class.
     */
    private String reserve1;

    private String reserve2;

    public int getPayCode() {
        return payCode;
    }

    public String getPayName() {
        return payName;
    }

    public String getPayUid() {
        return payUid;
    }

    public String getReserve1() {
        return reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public String getSn() {
        return sn;
    }

    public int getStatus() {
        return status;
    }

    public void setPayCode(int payCode) {
        this.payCode = payCode;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public void setPayUid(String payUid) {
        this.payUid = payUid;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
