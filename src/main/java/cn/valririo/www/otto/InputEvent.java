/*
 * One piece of input posted on the event bus: type names the source, such as scanner, card,
 * keyboard or QR code. resultType holds a second code for how the input is to be handled, and data
 * holds the text that was read.
 */
package cn.valririo.www.otto;

public class InputEvent {
    public static final int TYPE_SCANNER = 0;
    public static final int TYPE_IC = 1;
    public static final int TYPE_ID = 2;
    public static final int TYPE_KEYBOARD = 3;
    public static final int TYPE_DF_KEYBOARD = 4;
    public static final int TYPE_MAGCARD = 5;
    public static final int TYPE_PASSWORD_KEYBOARD = 6;
    public static final int TYPE_QRCODE = 7;
    public static final int TYPE_CUSTOMER_UID = 8;
    public static final int TYPE_RFID = 9;
    public static final int TYPE_PHONE_MD5 = 10;
    public static final int TYPE_TUANGOU = 11;

    public static final int RESULT_TYPE_GEN = 0;
    public static final int RESULT_TYPE_HANG_RECEIPT = 1;
    public static final int RESULT_TYPE_CHECKOUT = 2;
    public static final int RESULT_TYPE_COUPON = 3;
    public static final int RESULT_TYPE_WEBORDER = 4;
    public static final int RESULT_TYPE_HEXIAO = 5;
    public static final int RESULT_TYPE_LABEL_PRINT = 6;
    public static final int RESULT_TYPE_CUSTOMER = 7;

    /**
     * A fresh event reads as scanner input with the general result type, so senders only set the
     * codes that differ.
     */
    private int type = TYPE_SCANNER;
    private int resultType = RESULT_TYPE_GEN;
    /**
     * Null until setData is called.
     */
    private String data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
