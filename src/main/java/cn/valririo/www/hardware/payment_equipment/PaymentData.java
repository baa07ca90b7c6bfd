package cn.valririo.www.hardware.payment_equipment;

import java.io.Serializable;
import java.math.BigDecimal;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * A payment request for a payment device or the external pay screen (ExtPayActivity, extra
 * "payData"): order number, amount, pay method, the scanned code or authorisation code, and for a
 * finished sale the order JSON (ThirdPayOrderInfo) and its total.
 */
public class PaymentData implements Serializable {
    private String orderNo;
    private BigDecimal amount;
    private SdkCustomerPayMethod payMethod;
    private String barcode;
    private String authCode;
    private String remark;
    private BigDecimal totalDiscount;
    private String payJson;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public SdkCustomerPayMethod getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(SdkCustomerPayMethod payMethod) {
        this.payMethod = payMethod;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /** The sale total after discounts. */
    public BigDecimal getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalDiscount(BigDecimal totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    /** The sale as JSON (ThirdPayOrderInfo). */
    public String getPayJson() {
        return payJson;
    }

    public void setPayJson(String payJson) {
        this.payJson = payJson;
    }
}
