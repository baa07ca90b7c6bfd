/*
 * Drives a USB printer that presents a CDC serial interface, sending bytes as bulk transfers on
 * interface 0. The constructor keeps the UsbManager and the device. initPrinter opens the device,
 * claims interface 0, sets up the serial line with two control transfers, and only then creates
 * the inner stream and sets opened. On its first write the inner stream looks up the bulk OUT
 * endpoint and caches it, and every write becomes one bulk transfer. disconnect closes the stream
 * and the connection and clears opened, so initPrinter must succeed again before the next print.
 */
package app.print.wholesale;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import app.log.Logger;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import cn.valririo.www.app.ManagerApp;

import java.io.IOException;
import java.io.OutputStream;

public class UsbPrinter extends BasePrinter {
    public static final String printerNameUsbSerial = ManagerApp.getInstance().getString(R.string.printer_name_usb_serial_receipt);
    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private UsbOutputStream output;
    private UsbDeviceConnection usbConnection;
    private boolean opened = false;

    public UsbPrinter(Context ctx, UsbDevice device) {
        lastStatus = 2;
        usbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        usbDevice = device;
        maxLineLen = PaperWidths.getPaperWidth();
    }

    @Override
    protected void printData() {
        try {
            // This step writes only the cut command. The four listed Build.MODEL values and SED
            // get the partial cut, and any other model gets the full cut. A failed transfer is
            // printed, not rethrown.
            if ("F24A".equals(Build.MODEL) || "F32A".equals(Build.MODEL) || "B15S".equals(Build.MODEL) || "F15A".equals(Build.MODEL)) {
                output.write(cutPartialCommand);
            } else if ("SED".equals(Build.MODEL)) {
                Logger.printChunked("MODEL_SED_RK3288.......PrintEscByUsb2Serial");
                output.write(cutPartialCommand);
            } else {
                output.write(cutFullCommand);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The stream and the USB connection are closed and opened is cleared.
     */
    @Override
    public void disconnect() {
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Interface 0, the one initPrinter claims, is released before closing. The connection
        // field keeps its closed reference, and the next initPrinter call replaces it.
        if (usbConnection != null) {
            if (usbDevice.getInterfaceCount() > 0) {
                usbConnection.releaseInterface(usbDevice.getInterface(0));
            }
            usbConnection.close();
        }
        output = null;
        opened = false;
    }

    public UsbDevice getDevice() {
        return usbDevice;
    }

    public boolean hasDevice() {
        return usbDevice != null;
    }

    @Override
    public String getName() {
        return printerNameUsbSerial;
    }

    @Override
    protected OutputStream getOutputStream() {
        return output;
    }

    /**
     * Each failed step returns false with opened still false. output exists only after the device
     * is opened, interface 0 is claimed and both control transfers have succeeded.
     */
    @Override
    public boolean initPrinter() {
        if (!hasDevice()) {
            return false;
        }

        Logger.printChunked("XXXXX initPrinter start");

        // Any earlier connection is closed first, so calling initPrinter again reopens the device
        // from scratch.
        if (usbConnection != null) {
            usbConnection.close();
        }
        usbConnection = usbManager.openDevice(usbDevice);
        if (usbConnection == null) {
            return false;
        }

        Logger.printChunked("XXXXX initPrinter start 111");

        if (usbDevice.getInterfaceCount() == 0) {
            usbConnection.close();
            return false;
        }
        UsbInterface usbInt = usbDevice.getInterface(0);

        // Passing true forces the claim, detaching a kernel driver bound to the interface.
        boolean claimed = usbConnection.claimInterface(usbInt, true);
        if (!claimed) {
            usbConnection.close();
            return false;
        }

        // CDC SET_CONTROL_LINE_STATE, retried up to 10 times
        int lineCodingRetries = 10;
        int controlRetries;
        // controlRetries counts down from 10 while the transfer returns nonzero. For example,
        // success on the third try leaves 8 and passes, while ten failures leave 0 and return
        // false with opened still false.
        for (controlRetries = 10; controlRetries > 0 && usbConnection.controlTransfer(33, 34, 0, 0, null, 0, 200) != 0; controlRetries--) {
        }
        if (controlRetries <= 0) {
            return false;
        }

        // CDC SET_LINE_CODING: 9600 baud, 1 stop bit, no parity, 8 data bits
        byte[] ls = new byte[] { -128, 37, 0, 0, 0, 0, 8 };
        // Same retries with 200 ms per try, this time sending the 7-byte line coding. Success
        // returns the 7 bytes sent, so only a negative result is retried.
        for (; lineCodingRetries > 0 && usbConnection.controlTransfer(33, 32, 0, 0, ls, ls.length, 200) < 0; lineCodingRetries--) {
        }
        if (lineCodingRetries <= 0) {
            return false;
        }

        Logger.printChunked("XXXXX initPrinter start 444");

        // The stream exists only from here on, so getOutputStream returns null until initPrinter
        // succeeds.
        output = new UsbOutputStream();
        opened = true;

        Logger.printChunked("XXXXX initPrinter end");

        return true;
    }

    @Override
    public void resetPrinter() {
        clearBuffer();
    }

    @Override
    public boolean isConnected() {
        // Both checks reflect only the opened flag, which initPrinter sets and disconnect clears,
        // and do not query the device.
        return opened;
    }

    @Override
    public boolean isReady() {
        return opened;
    }

    class UsbOutputStream extends OutputStream {
        UsbEndpoint endpoint = null;

        /**
         * The first bulk endpoint with OUT direction on interface 0 is cached in endpoint, and
         * later calls return it without claiming again. Null comes back when the device has no
         * interfaces, the claim fails, or no such endpoint exists. Nothing is cached in that case,
         * so the next write searches again.
         */
        private UsbEndpoint findOutEndpoint() {
            if (endpoint == null) {
                if (usbDevice.getInterfaceCount() == 0) {
                    return null;
                }

                UsbInterface usbInt = usbDevice.getInterface(0);
                boolean claimed = usbConnection.claimInterface(usbInt, true);
                if (!claimed) {
                    return null;
                }

                for (int i = 0; i < usbInt.getEndpointCount(); i++) {
                    UsbEndpoint ep = usbInt.getEndpoint(i);
                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                            endpoint = ep;
                            break;
                        }
                    }
                }
            }

            return endpoint;
        }

        @Override
        public void write(byte[] b) throws IOException {
            Logger.printChunked("XXXXX PrintEscByUsb2Serial write byte[]");

            UsbEndpoint endOut = findOutEndpoint();
            Logger.printChunked("XXXXX PrintEscByUsb2Serial endOut = " + endOut);

            // When findOutEndpoint returns null, the method returns without sending or throwing.
            if (endOut != null) {
                // A negative bulkTransfer result raises IOException; each transfer may wait up to 500 ms.
                if (usbConnection.bulkTransfer(endOut, b, b.length, 500) < 0) {
                    throw new IOException("USB bulk transfer failed");
                }
            }
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            Logger.printChunked("XXXXX PrintEscByUsb2Serial write byte[] count");


            // For a 10-byte buffer, offset 4 with count 6 passes because 4 + 6 equals 10, while
            // count 7 throws. Offset 10 throws even with count 0.
            if (buffer.length <= offset || buffer.length < count || buffer.length < offset + count) {
                throw new IOException("打印长度出错");
            }

            // The requested slice is copied into tmp so that all of tmp goes out in one bulk
            // transfer.
            byte[] tmp = new byte[count];

            for (int i = offset; i < offset + count; i++) {
                tmp[i - offset] = buffer[i];
            }

            UsbEndpoint endOut = findOutEndpoint();
            Logger.printChunked("XXXXX PrintEscByUsb2Serial endOut = " + endOut);

            if (endOut != null) {
                // Like the single-array write, a negative result becomes an IOException after
                // waiting up to 500 ms.
                if (usbConnection.bulkTransfer(endOut, tmp, tmp.length, 500) < 0) {
                    throw new IOException("USB bulk transfer failed");
                }
            }
        }

        @Override
        public void write(int oneByte) {
        }
    }
}
