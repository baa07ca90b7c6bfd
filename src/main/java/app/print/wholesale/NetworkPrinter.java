/*
 * Sends print jobs to a network printer over a TCP socket on port 9100, using the printer IP kept
 * in settings. initPrinter reads and checks that address and calls connect, and getOutputStream
 * opens the socket when no usable stream exists. print hands the job to the base class, then
 * disconnect tears down the streams and socket. Because the socket and streams are inherited
 * fields that disconnect sets to null, every job opens a new connection.
 */
package app.print.wholesale;

import app.print.receipt.PrintJob;
import app.print.receipt.TicketReceipt;

import app.cart.SettingsStore;
import app.log.Logger;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.DeviceUtil;

import cn.valririo.www.app.ManagerApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 网络打印机，通过9100端口向网络打印机发送打印内容 端口9100是网络打印机的标准端口
 */

public class NetworkPrinter extends BasePrinter2 {
    /**
     * Resolved once when the class loads, from the app's string resources, so every instance
     * reports this same name.
     */
    private static final String printerNameTable = ManagerApp.getInstance().getString(R.string.printer_name_table);

    public NetworkPrinter(int printContent) {
        super(printContent);
    }

    @Override
    public void disconnect() {
        // Each field is set to null in its finally block even when close throws, so the next
        // getOutputStream call sees no stream and builds a fresh one.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                outputStream = null;
            }
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                inputStream = null;
            }
        }

        // An already closed socket is not closed again and keeps its reference; getOutputStream
        // still replaces it because it checks isClosed.
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                socket = null;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // The address is compared only after the base comparison passes and o is cast; a null
        // address on o makes the two printers unequal.
        if (super.equals(o)) {
            String ip = ((NetworkPrinter) o).ipAddress;
            if (ip != null) {
                return ip.equals(ipAddress);
            }
        }
        return false;
    }

    @Override
    public String getName() {
        return printerNameTable;
    }


    @Override
    protected OutputStream getOutputStream() {
        // A stream is fetched whenever the printer is not ready or has none, and an open socket is
        // reused. On failure the exception is printed and the current field, possibly null, is
        // returned to the caller.
        if (!ready || outputStream == null) {
            try {
                if (socket == null || socket.isClosed()) {
                    socket = new Socket(ipAddress, 9100);
                }
                outputStream = socket.getOutputStream();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return outputStream;
    }

    @Override
    public boolean initPrinter() {
        ipAddress = SettingsStore.getPrinterIp();

        Logger.printChunked("DDDDD printerIpStr = " + ipAddress);

        // connect is skipped for an empty or malformed address, yet the method still waits waitMs
        // and reports true.
        if (!ipAddress.equals("") && DeviceUtil.isIpAddress(ipAddress)) {
            connect(ipAddress);
        }

        try {
            Thread.sleep(waitMs);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void resetPrinter() {
        jobKeys.add(new SupportPrintType(TicketReceipt.class, 0L));
    }

    @Override
    public boolean isConnected() {
        if (socket != null && !socket.isClosed()) {
            return socket.isConnected();
        } else {
            return false;
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public boolean print(PrintJob job) throws Printer.PrinterException, IOException, InterruptedException {
        boolean result = super.print(job);

        // Closing after each job makes the next print open a new socket through getOutputStream.
        disconnect();

        return result;
    }

    @Override
    protected InputStream getInputStream() {
        // Nothing is read back from this printer, since no input stream is provided.
        return null;
    }
}
