/*
 * Sends kitchen orders to a network kitchen printer and reads back the printer's acknowledgement.
 * The constructor turns a printer index into an address and display name: indexes 0 to 3 read
 * fixed slots from SettingsStore, and any other index is matched against the uid of each entry in
 * RamState.localUserPrinters. connect opens the socket through BasePrinter. printOrder sends a
 * KitchenOrder itself and passes every other job type to the base class. After each kitchen order
 * the connection is released, so the next order has to connect again.
 */
package app.print.wholesale;

import app.cart.SettingsStore;
import app.log.Logger;
import app.print.receipt.PrintJob;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.DeviceUtil;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;

import java.io.IOException;
import java.io.OutputStream;

public class KitchenNetPrinter extends BasePrinter {
    public static final String allPrintersLabel = ManagerApp.getInstance().getString(R.string.kichen_all);
    public static final String kitchenPrinterName = ManagerApp.getInstance().getString(R.string.printer_name_kitchen);
    private String printerName = kitchenPrinterName;

    public KitchenNetPrinter(long printerIndex) {
        super(0);
        this.index = printerIndex;

        // Line width in characters: 32 when the kitchen is set to 58 mm paper, otherwise 42. Other
        // BasePrinter code uses it to lay out text.
        maxLineLen = AppSettings.isW58Kitchen ? 32 : 42;

        // 0 全部
        if (printerIndex == 0) {
            this.printerIpStr = SettingsStore.getKitchenIpAll();
            printerName = allPrintersLabel;
            SettingsStore.setKitchenPrinterIndex(0L);
        } else if (printerIndex == 1) {
            this.printerIpStr = SettingsStore.getKitchenIp1();
            printerName = kitchenPrinterName + 1;
            SettingsStore.setKitchenPrinterIndex(1L);
        } else if (printerIndex == 2) {
            this.printerIpStr = SettingsStore.getKitchenIp2();
            printerName = kitchenPrinterName + 2;
            SettingsStore.setKitchenPrinterIndex(2L);
        } else if (printerIndex == 3) {
            this.printerIpStr = SettingsStore.getKitchenIp3();
            printerName = kitchenPrinterName + 3;
            SettingsStore.setKitchenPrinterIndex(3L);
        } else {
            // If no uid matches, printerName stays the default kitchen name and printerIpStr is
            // not set here.
            for (LocalUserPrinter localUserPrinter : RamState.localUserPrinters) {
                if (localUserPrinter.getSyncUserPrinter().getUid() == printerIndex) {
                    printerName = localUserPrinter.getSyncUserPrinter().getName();
                    printerIpStr = localUserPrinter.getIp();
                    // 判断机型
                    int deviceType = localUserPrinter.getDeviceType();
                    break;
                }
            }
        }
        Logger.printChunked("DDDDD PrintKitchenByNet " + printerIndex + (" printerIpStr = " + printerIpStr));
    }

    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            // The cast depends on super.equals returning true only for a compatible object. Two
            // printers are equal only when they share the index and have the same non-null
            // address.
            KitchenNetPrinter another = (KitchenNetPrinter) obj;
            return another.printerIpStr != null && another.index == index && another.printerIpStr.equals(printerIpStr);
        } else {
            return false;
        }
    }

    @Override
    public void init() {
    }

    @Override
    public String getName() {
        return printerName;
    }

    @Override
    public boolean connect() {
        // An empty or invalid address skips connectTo, but the method still waits and returns
        // true. Callers must check isReady or isEnabled to learn whether the socket is usable.
        if (!printerIpStr.equals("") && DeviceUtil.isValidIp(printerIpStr)) {
            connectTo(printerIpStr);
        }
        try {
            Thread.sleep(waitMs);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean isReady() {
        return available;
    }

    @Override
    public boolean isEnabled() {
        return available;
    }

    @Override
    public boolean printOrder(PrintJob job) throws Printer.PrinterException, IOException, InterruptedException {
        // The exact class is compared, so a subclass of KitchenOrder goes to the base printOrder.
        if (job.getClass() != KitchenOrder.class) {
            return super.printOrder(job);
        } else {
            OutputStream os = openOutputStream();
            if (os == null) {
                throw new IOException("无法连接打印机");
            } else {
                Logger.printChunked("KitchenOrder write");
                try {
                    // Only the first string from toPrintStrings is sent, encoded as GB18030,
                    // followed by a newline.
                    os.write(job.toPrintStrings(this).get(0).getBytes("GB18030"));
                    os.write(newlineBytes);
                    os.flush();
                } catch (IOException e) {
                    // On a write failure the connection is released before the error is rethrown,
                    // so the next attempt starts fresh.
                    this.release();
                    throw e;
                }

                boolean isConnect = false;
                try {
                    // the printer acknowledges a received order with "receiveSuccess"
                    inputStream = openInputStream();
                    // The buffer holds 14 bytes, the exact length of "receiveSuccess". A shorter
                    // read leaves zero bytes at the end, so the comparison fails and the device is
                    // reported with code 4.
                    byte[] bytes = new byte[14];
                    int len = inputStream.read(bytes);
                    Logger.printChunked("PrintKitchenByNet read = " + len);

                    if (len > -1) {
                        String result = new String(bytes);
                        Logger.printChunked("PrintKitchenByNet result = " + result);
                        if (result.equals("receiveSuccess")) {
                            isConnect = true;
                            reportDevice(1);
                        } else {
                            reportDevice(4);
                        }
                    } else {
                        reportDevice(4);
                    }

                } catch (IOException ie) {
                    ie.printStackTrace();
                    reportDevice(4);
                }

                Logger.printChunked("isConnect = " + isConnect);
                // The connection is released on every path after the write. The method returns
                // true only when the acknowledgement matched.
                this.release();
                Logger.printChunked("KitchenOrder write end");
                return isConnect;
            }
        }
    }
}
