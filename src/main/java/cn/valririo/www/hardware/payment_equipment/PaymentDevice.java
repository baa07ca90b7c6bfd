package cn.valririo.www.hardware.payment_equipment;

/**
 * A payment terminal attached to the POS (card reader / scan pay box). The results come back
 * through the callback, on the device's thread.
 */
public interface PaymentDevice {

    /** Shows the finished sale (paymentData.payJson) on the device and lets it settle it. */
    void sendPayment(PaymentData paymentData, PaymentCallback callback);

    /** Takes a payment of paymentData.amount for paymentData.orderNo. */
    void pay(PaymentData paymentData, PaymentCallback callback);
}
