package cn.valririo.www.hardware.payment_equipment;

import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 支付请求
 */
public class PaymentRequest implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized requests readable after fields are added or
     * removed.
     */
    private static final long serialVersionUID = 3695757784625648511L;

    private BigDecimal amount;
    private String orderNo;
    private String payUid;
    /**
     * payMethod and packageName have setters only. Nothing in this class reads them back.
     */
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
}
