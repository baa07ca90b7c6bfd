package calc.usb;

/**
 * USB interface class codes (libusb's libusb_class_code), used to find the AI calculation stick's
 * interface among a device's interfaces. The stick (an RK1808 NPU) shows a vendor-specific
 * interface (class 0xff) with subclass 8 and protocol 2.
 */
public enum UsbClassCode {
    LIBUSB_CLASS_PER_INTERFACE(0x00),
    LIBUSB_CLASS_AUDIO(0x01),
    LIBUSB_CLASS_COMM(0x02),
    LIBUSB_CLASS_HID(0x03),
    LIBUSB_CLASS_PHYSICAL(0x05),
    LIBUSB_CLASS_IMAGE(0x06),
    LIBUSB_CLASS_PRINTER(0x07),
    LIBUSB_CLASS_MASS_STORAGE(0x08),
    LIBUSB_CLASS_HUB(0x09),
    LIBUSB_CLASS_DATA(0x0a),
    LIBUSB_CLASS_SMART_CARD(0x0b),
    LIBUSB_CLASS_CONTENT_SECURITY(0x0d),
    LIBUSB_CLASS_VIDEO(0x0e),
    LIBUSB_CLASS_PERSONAL_HEALTHCARE(0x0f),
    LIBUSB_CLASS_DIAGNOSTIC_DEVICE(0xdc),
    LIBUSB_CLASS_WIRELESS(0xe0),
    LIBUSB_CLASS_MISCELLANEOUS(0xef),
    LIBUSB_CLASS_APPLICATION(0xfe),
    /** Vendor specific; the class the RK1808 calculation stick reports. */
    LIBUSB_CLASS_1808_NPU(0xff),
    /** A class code not in this list. */
    LIBUSB_CLASS_UNKNOWN(-1);

    private final int value;

    UsbClassCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant for an interface class code; LIBUSB_CLASS_UNKNOWN when not listed (never null). */
    public static UsbClassCode getCode(int value) {
        for (UsbClassCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return LIBUSB_CLASS_UNKNOWN;
    }
}
