package cn.valririo.www.hardware.payment_equipment;

/**
 * Request to the external pay screen (ExtPayActivity) for a status query of an earlier payment (operation 16844): the order number, the pay uid
 * and the third-party payment records of the order.
 */
public class PaymentQueryData extends PaymentRequest {
    private static final long serialVersionUID = 806424414L;
}
