package cn.valririo.www.hardware.payment_equipment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.mo.SdkThirdPartyPayment;

/**
 * What the external pay screen (ExtPayActivity) hands back under the extra "payResultData":
 * resultCode 0 when the terminal took the money (-1 when the pay module could not be called),
 * status 0 paid / -1 failed, the error text, the amount paid and the third-party payment records
 * the terminal produced (one per card or wallet payment).
 */
public class PayResultData implements Serializable {
    private static final long serialVersionUID = -6279331042315468823L;

    private int resultCode;
    private int status;
    private String errorMsg;
    private String message;
    private BigDecimal paidAmount;
    private List<SdkThirdPartyPayment> payments;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /** 0 paid, -1 failed. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /** Same as getErrorMsg. */
    public String getErrorMessage() {
        return errorMsg;
    }

    /** The terminal's message; the error text when it gave none. */
    public String getMessage() {
        return message != null ? message : errorMsg;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public BigDecimal getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        this.paidAmount = paidAmount;
    }

    public List<SdkThirdPartyPayment> getPayments() {
        return payments;
    }

    public void setPayments(List<SdkThirdPartyPayment> payments) {
        this.payments = payments;
    }

    /** Same as getPayments. */
    public List<SdkThirdPartyPayment> getThirdPayments() {
        return payments;
    }

    /** Same as getPayments. */
    public List<SdkThirdPartyPayment> getThirdPartyPayments() {
        return payments;
    }
}
