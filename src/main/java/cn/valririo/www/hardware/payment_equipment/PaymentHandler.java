/*
 * Declares a payment handler whose two process overloads take payments and refunds, each reporting
 * through a callback.
 */
package cn.valririo.www.hardware.payment_equipment;

public abstract class PaymentHandler {

    public abstract void process(PaymentRequest paymentRequest, PaymentCallback paymentCallback);

    public abstract void process(PaymentRefundRequest refundRequest, PaymentCallback paymentCallback);
}
