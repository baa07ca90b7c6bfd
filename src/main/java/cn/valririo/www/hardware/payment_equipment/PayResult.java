package cn.valririo.www.hardware.payment_equipment;

/**
 * The name some screens use for the pay result under the extra "payResultData". It is a
 * PayResultData, so a screen that reads either name gets the same object.
 */
public class PayResult extends PayResultData {
    private static final long serialVersionUID = 4181945377325906561L;
}
