package cn.valririo.www.hardware.payment_equipment;

/**
 * The payment equipment of an edition (SdkBaseConfig.createPaymentEquipment): a payment device
 * with a name to show in the settings.
 */
public interface PaymentEquipment extends PaymentDevice {

    String getName();
}
