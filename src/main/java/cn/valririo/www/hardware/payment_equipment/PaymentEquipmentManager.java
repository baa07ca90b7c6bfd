package cn.valririo.www.hardware.payment_equipment;

import android.content.Context;

/**
 * Holds the payment handler of the attached payment equipment. An edition with a payment terminal
 * registers its handler at start-up; without one, getPaymentHandler gives null and the sale or
 * refund is not forwarded to a device.
 */
public class PaymentEquipmentManager {

    private PaymentHandler paymentHandler;

    public synchronized void setPaymentHandler(PaymentHandler paymentHandler) {
        this.paymentHandler = paymentHandler;
    }

    /**
     * The registered handler, or null when no payment equipment is attached.
     */
    public synchronized PaymentHandler getPaymentHandler(Context context) {
        return paymentHandler;
    }
}
