package cn.valririo.www.hardware.payment_equipment;

/**
 * What a payment device or handler reports back about an order. Every report has an empty
 * default, so a caller overrides only the ones it reacts to.
 */
public abstract class PaymentCallback {

    /** The payment finished; state is the device's result ("SUCCESS", "FAIL", ...). */
    public void onPayment(String orderNo, String vendorOrderNo, String state) {
    }

    /** Answer to a status query of the order. */
    public void onQuery(String orderNo, String vendorOrderNo, String state) {
    }

    /** The refund finished. */
    public void onRefund(String orderNo, String vendorOrderNo, String state) {
    }

    /** The device could not handle the request. */
    public void onError(String orderNo, String message) {
    }
}
