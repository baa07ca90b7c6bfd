package cn.valririo.www.hardware.payment_equipment;

/**
 * Request to the external pay screen (ExtPayActivity) for a refund of an earlier payment (operation 16846): the order number, the pay uid
 * and the third-party payment records of the order.
 */
public class PaymentRefundData extends PaymentRequest {
    private static final long serialVersionUID = 584267836L;
}
