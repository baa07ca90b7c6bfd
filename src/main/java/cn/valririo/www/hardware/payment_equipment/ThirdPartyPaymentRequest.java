/*
 * Request for third-party payments that adds nothing to the base fields.
 */
package cn.valririo.www.hardware.payment_equipment;

public class ThirdPartyPaymentRequest extends PaymentRequestBase {
    public ThirdPartyPaymentRequest() {
    }
}
