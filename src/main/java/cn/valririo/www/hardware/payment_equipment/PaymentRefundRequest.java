package cn.valririo.www.hardware.payment_equipment;

public class PaymentRefundRequest extends PaymentRequestBase {
    public PaymentRefundRequest() {
    }

    /**
     * Write-only here. They stay 0 and false until set.
     */
    private int count;
    private boolean isCancel;

    public void setCount(int count) {
        this.count = count;
    }

    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }

    /** Pay method code of the refunded payment (1 or 2 for the payment devices). */
    private int payType;
    /** True when the customer is refunded in cash instead of on the original payment. */
    private boolean cashRefund;

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public boolean isCashRefund() {
        return cashRefund;
    }

    public void setCashRefund(boolean cashRefund) {
        this.cashRefund = cashRefund;
    }
}
