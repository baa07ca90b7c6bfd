/*
 * Describes a USB device by its device name, its vendor and product ids and names, and three int
 * codes: type, extra type and protocol type. All values are held as set, with no checks.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkUsbInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as a string exactly as set; nothing here parses it.
     */
    private String deviceName;
    private int extraType;
    private int productId;
    private String productName;
    private int protocolType;
    private int type;
    /**
     * Together with productId, this forms the usual USB vendor and product id pair that identifies
     * a device model. Both are ints and default to 0.
     */
    private int vendorId;
    private String vendorName;

    public SdkUsbInfo() {
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getExtraType() {
        return extraType;
    }

    public void setExtraType(int extraType) {
        this.extraType = extraType;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }
}
