package cn.valririo.www.hardware.payment_equipment;

/**
 * Request to the external pay screen (ExtPayActivity) for a reprint of the terminal slip of an earlier payment (operation 16848): the order number, the pay uid
 * and the third-party payment records of the order.
 */
public class PaymentReprintData extends PaymentRequest {
    private static final long serialVersionUID = 253840595L;
}
