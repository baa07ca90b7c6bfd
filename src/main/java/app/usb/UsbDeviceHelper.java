package app.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.Map;

import app.log.Logger;

/**
 * Opens an attached USB device by vendor and product id for a native driver (the MT3 card reader
 * library): getDeviceFd opens it through UsbManager and returns the connection's file descriptor,
 * getDevicePath the device's path (/dev/bus/usb/...), close releases the connection.
 */
public class UsbDeviceHelper {

    private final UsbManager usbManager;

    private UsbDevice device;

    private UsbDeviceConnection connection;

    public UsbDeviceHelper(Context context) {
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /** The attached device with these ids, or null. */
    public UsbDevice findDevice(int vendorId, int productId) {
        if (usbManager == null) {
            return null;
        }
        Map<String, UsbDevice> devices = usbManager.getDeviceList();
        if (devices == null) {
            return null;
        }
        for (UsbDevice d : devices.values()) {
            if (d.getVendorId() == vendorId && d.getProductId() == productId) {
                return d;
            }
        }
        return null;
    }

    /**
     * Opens the device and returns its file descriptor; -1 when it is not attached, -2 when the
     * app has no permission for it, -3 when it cannot be opened.
     */
    public int getDeviceFd(int vendorId, int productId) {
        close();
        device = findDevice(vendorId, productId);
        if (device == null) {
            return -1;
        }
        if (!usbManager.hasPermission(device)) {
            Logger.printChunked("usb device " + device.getDeviceName() + ": no permission");
            return -2;
        }
        connection = usbManager.openDevice(device);
        if (connection == null) {
            return -3;
        }
        return connection.getFileDescriptor();
    }

    /** The path of the opened device, or null. */
    public String getDevicePath() {
        return device == null ? null : device.getDeviceName();
    }

    public void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
                Logger.logException(e);
            }
            connection = null;
        }
        device = null;
    }
}
