/*
 * Serializable holder for one payment: the amount, order number, pay uid, device id, package name,
 * customer pay method, the order's third-party payment records and two reserve strings. It only
 * stores what callers set, with nothing validated or derived, so each getter returns null until
 * its setter has run.
 */
package cn.valririo.www.hardware.payment_equipment;

import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.mo.SdkThirdPartyPayment;

/**
 * 支付请求
 */
public class PaymentRequest implements Serializable {
    /**
     * Fixed version id, so serialized instances stay readable across builds as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 3695757784625648511L;

    /**
     * Amount kept as a BigDecimal, so money values avoid the rounding errors of floating-point
     * types.
     */
    private BigDecimal amount;
    private String orderNo;
    private String payUid;
    private SdkCustomerPayMethod payMethod;

    public PaymentRequest() {
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setPayMethod(SdkCustomerPayMethod payMethod) {
        this.payMethod = payMethod;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPayUid() {
        return payUid;
    }

    public void setPayUid(String payUid) {
        this.payUid = payUid;
    }

    private String packageName;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    private String deviceId;
    private List<SdkThirdPartyPayment> payments;
    private String reserve1;
    private String reserve2;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** The third-party payment records of the order (query, refund, reprint, reverse). */
    public List<SdkThirdPartyPayment> getPayments() {
        return payments;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getPayments.
     */
    public void setPayments(List<SdkThirdPartyPayment> payments) {
        this.payments = payments;
    }

    public String getReserve1() {
        return reserve1;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }
}
