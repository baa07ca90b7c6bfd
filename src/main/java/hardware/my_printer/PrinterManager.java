package hardware.my_printer;

import app.log.Logger;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.hardware.printer.BluetoothPrinter;
import cn.valririo.www.hardware.printer.HardwareTaskGroup;
import cn.valririo.www.hardware.printer.PrintSupport;
import cn.valririo.www.hardware.printer.WholesaleBillPrintSelector;
import cn.valririo.www.hardware.printer.WholesaleBillPrinter2;
import cn.valririo.www.service.hardware.HardwareService;

/**
 * Sets up the printers of the wholesale and stock-taking editions from the settings and hands them
 * to HardwareService: the network printer (PosSettings net printer address) and the Bluetooth
 * printer when it is switched on, both printing the wholesale bills.
 */
public final class PrinterManager {

    private PrinterManager() {
    }

    public static void init() {
        initPrinters();
    }

    public static void initPrinters() {
        HardwareService service = HardwareService.getInstance();

        String ip = PosSettings.getNetPrinterIp();
        if (ip != null && !ip.isEmpty()) {
            HardwareTaskGroup netPrinter = new HardwareTaskGroup(0);
            service.unregisterPrinter(netPrinter);
            netPrinter.addSupport(new PrintSupport(WholesaleBillPrintSelector.class, 0L));
            netPrinter.addSupport(new PrintSupport(WholesaleBillPrinter2.class, 0L));
            service.registerPrinter(netPrinter);
        }

        if (PosSettings.getBtEnable()) {
            BluetoothPrinter bluetoothPrinter = new BluetoothPrinter();
            service.unregisterPrinter(bluetoothPrinter);
            bluetoothPrinter.addJobKey(new PrintSupport(WholesaleBillPrintSelector.class, 0L));
            bluetoothPrinter.addJobKey(new PrintSupport(WholesaleBillPrinter2.class, 0L));
            service.registerBluetoothPrinter(bluetoothPrinter);
        }
        PrinterHelper.loadLabelPrinter();
        Logger.printChunked("PrinterManager printers = " + service.getPrinters().size());
    }
}
