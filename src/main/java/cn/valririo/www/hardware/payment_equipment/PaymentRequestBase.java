/*
 * Serializable base of the request types, holding amount, order number, pay uid, package name,
 * third-party payment records and two reserve strings. Only setters are declared here, so callers
 * fill a request but read nothing back through this class.
 */
package cn.valririo.www.hardware.payment_equipment;

import cn.valririo.www.mo.SdkThirdPartyPayment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class PaymentRequestBase implements Serializable {
    /**
     * Serialization version id for this class, separate from the one in PaymentRequest.
     */
    private static final long serialVersionUID = 3467981992990341427L;

    private BigDecimal amount;
    private String orderNo;
    private String payUid;
    private List<SdkThirdPartyPayment> thirdPartyPayments;
    private String reserve1;
    private String reserve2;


    private String packageName;

    public void setPayUid(String payUid) {
        this.payUid = payUid;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Keeps the given list by reference, so later edits by the caller are visible here.
     */
    public void setThirdPartyPayments(List<SdkThirdPartyPayment> thirdPartyPayments) {
        this.thirdPartyPayments = thirdPartyPayments;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

}
