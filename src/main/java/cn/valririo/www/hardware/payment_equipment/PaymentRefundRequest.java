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
}
