package hardware.my_printer;

import java.util.Arrays;
import java.util.List;

import app.cart.SettingsStore;
import app.data.dao.LocalUserPrinterDao;
import app.log.Logger;
import app.print.receipt.*;
import app.print.wholesale.BluetoothPrinter;
import app.print.wholesale.KitchenNetPrinter;
import app.print.wholesale.NetworkPrinter;
import app.print.wholesale.PriceLabelPrinter;
import app.print.wholesale.Printer;
import app.print.wholesale.SupportPrintType;
import app.print.wholesale.WholesaleBillPrinter;
import app.print.wholesale.WholesalePrintAdapter;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.service.hang.BusService;

/**
 * Sets up the printers of the retail and kiosk editions from the settings and hands them to
 * BusService: the network receipt printer (SettingsStore printer address), the Bluetooth printer
 * when it is switched on, and the shop's printers (厨房打印机) that have an address on this till. The
 * receipt printers take every receipt job with value 0; a shop printer takes the kitchen orders and
 * receipt dispatchers sent with its uid.
 */
public final class PrinterHelper {

    /** The receipt jobs a receipt printer prints. */
    static final List<Class<?>> RECEIPT_JOBS = Arrays.<Class<?>>asList(
            AppointmentReceiptJob.class, CardToCardRechargeReceipt.class, CashIncomeExpensePrintJob.class,
            CashierReportPrintJob.class, CouponPrintJob.class, DepositReceipt.class, DiscardPrintJob.class,
            EmptyPrintJob.class, GiftPackageReceipt.class, HandoverReceiptBuilder.class, IcbcTicketPrintJob.class,
            MemberUpgradeReceipt.class, OrderReceipt.class, PassProductReceipt.class, PassReceiptJob.class,
            PetProtocolJob.class, PinTicketJob.class, PointExchangeReceipt.class, PrepaidCardReceipt.class,
            PrinterTestJob.class, PrinterTestPrintJob.class, ProductRequestPrintJob.class, QueueReceipt.class,
            RawPrintJob.class, ReceiptBuilder.class, ReceiptDispatcher.class, ReceiptPrinter.class,
            ReceiptTemplateBuilder.class, RechargeReceipt.class, SaleProductJob.class, SalesListReceipt.class,
            SampleTextPrintJob.class, SortingDeliveryReceipt.class, SortingTicketJob.class, StockCheckReceipt.class,
            StockFlowPrintJob.class, StockFlowPrintJob2.class, StoreNotificationJob.class, TableExchangePrintJob.class,
            TableReceipt.class, TableReceiptJob.class, TableReceiptJob2.class, TextPrintJob.class,
            TicketReceipt.class, TicketReceipt2.class, TicketReceiptFormatter.class, TicketReceiptJob.class,
            TicketReceiptPrinter.class, WholesaleBillPrinter.class, WholesalePrintAdapter.class);

    private PrinterHelper() {
    }

    /** Loads the printers and connects them. */
    public static void init() {
        loadPrinters();
        connect();
    }

    /** Replaces the printers of BusService with the ones the settings name. */
    public static void loadPrinters() {
        BusService bus = BusService.getInstance();
        bus.clearPrinters();

        String receiptIp = SettingsStore.getPrinterIp();
        if (receiptIp != null && !receiptIp.isEmpty()) {
            NetworkPrinter printer = new NetworkPrinter(0);
            addReceiptJobs(printer);
            bus.registerPrinter(printer);
        }

        if (SettingsStore.isBluetoothPrinterEnabled()) {
            BluetoothPrinter printer = new BluetoothPrinter();
            addReceiptJobs(printer);
            bus.registerPrinter(printer);
        }

        RamState.localUserPrinters = LocalUserPrinterDao.getInstance().query(null, null);
        for (LocalUserPrinter shopPrinter : RamState.localUserPrinters) {
            if (shopPrinter.getIp() != null && !shopPrinter.getIp().isEmpty()) {
                long index = shopPrinter.getSyncUserPrinter().getUid();
                KitchenNetPrinter printer = new KitchenNetPrinter(index);
                printer.addJobKey(new SupportPrintType(KitchenOrder.class, index));
                printer.addJobKey(new SupportPrintType(ReceiptDispatcher.class, index));
                bus.registerPrinter(printer);
            }
        }
        loadLabelPrinter();
        Logger.printChunked("PrinterHelper printers = " + bus.getPrinters().size());
    }

    /**
     * Replaces the network label printer of BusService with the one the label printer settings
     * name (LabelPrinterActivity); it prints the labels of the label printing screens.
     */
    public static void loadLabelPrinter() {
        BusService bus = BusService.getInstance();
        for (Printer printer : bus.getPrinters()) {
            if (printer instanceof PriceLabelPrinter) {
                bus.unregisterPrinter(printer);
            }
        }
        String labelIp = SettingsStore.getPrinterIp();
        if (labelIp != null && !labelIp.isEmpty()) {
            PriceLabelPrinter printer = new PriceLabelPrinter(0);
            printer.init();
            bus.registerPrinter(printer);
        }
    }

    private static void addReceiptJobs(Printer printer) {
        for (Class<?> job : RECEIPT_JOBS) {
            printer.addJobKey(new SupportPrintType(job.asSubclass(PrintJob.class), 0L));
        }
    }

    /** Opens every printer on a background thread. */
    public static void connect() {
        for (final Printer printer : BusService.getInstance().getPrinters()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        printer.open();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }, "PrinterConnect");
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** Closes and removes every printer (logout). */
    public static void release() {
        BusService.getInstance().clearPrinters();
    }
}
