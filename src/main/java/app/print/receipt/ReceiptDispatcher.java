/*
 * Chooses which receipt builder formats a kitchen job and returns that builder's strings. The
 * choice depends on two things: whether a kitchen template is set for the printer's width, and
 * whether the target printer follows the ticket receipt format. A new builder is made on each call
 * from the stored ticket, item list and printer uid. The receipt type, status and line length are
 * copied into it before its toPrintStrings runs.
 */
package app.print.receipt;

import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import app.util.StringUtil;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketItem;

import java.util.List;

/**
 * 厨打和小票打印分配和控制调用。
 */
public class ReceiptDispatcher extends ReceiptPrinterBase {
    private Ticket ticket;
    private List<Product> products;
    private List<SdkTicketItem> ticketItems;
    private long printerUid;
    private int receiptType = 0;
    private Integer receiptStatus;
    /**
     * Decides whether the builders receive ticketItems or products. The products constructor
     * leaves it false.
     */
    private boolean useTicketItems;

    public ReceiptDispatcher(Ticket ticket, List<Product> products, long printerUid) {
        this.ticket = ticket;
        this.products = products;
        this.printerUid = printerUid;
    }

    public ReceiptDispatcher(Ticket ticket, List<SdkTicketItem> ticketItems, long printerUid,
                             boolean useTicketItems) {
        this.ticket = ticket;
        this.ticketItems = ticketItems;
        this.printerUid = printerUid;
        this.useTicketItems = useTicketItems;
    }

    public void setReceiptStatus(Integer receiptStatus) {
        this.receiptStatus = receiptStatus;
    }

    public void setReceiptType(int receiptType) {
        this.receiptType = receiptType;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        // A 32-character printer uses AppSettings.kitchenTemplate; any other width uses
        // kitchenTemplate80.
        String kitchenTemplate = printer.getMaxLineLen() == 32 ? AppSettings.kitchenTemplate : AppSettings.kitchenTemplate80;

        boolean roundingEnabled = AppSettings.roundingEnabled;

        boolean autoCalcEnabled = AppSettings.autoCalcEnabled;

        boolean followQuickTicketEnabled = false;

        // The printer uid decides whether to follow the ticket format. Uid 0 follows
        // autoCalcEnabled, uids 1 to 4 follow roundingEnabled, and other uids follow whether the
        // matching local printer's print type is 0.
        if (printerUid == 0) {
            // 全单打印
            followQuickTicketEnabled = autoCalcEnabled;
        } else if (printerUid > 0 && printerUid < 5) {
            // 系统打印机
            followQuickTicketEnabled = roundingEnabled;
        } else {// 本地打印机
            // The loop does not break, so if several local printers share the uid the last one
            // decides. With no match the flag stays false.
            for (LocalUserPrinter localUserPrinter : RamState.localUserPrinters) {
                if (localUserPrinter.getSyncUserPrinter().getUid() == printerUid) {
                    // 打印机属于票据打印机
                    followQuickTicketEnabled = localUserPrinter.getSyncUserPrinter().getPrintType() == 0;
                }
            }
        }

        // With no template, the choice is TicketReceiptJob or OrderReceipt; with a template, it is
        // TicketReceiptPrinter or TicketReceiptFormatter.
        if (StringUtil.isEmpty(kitchenTemplate)) {
            if (followQuickTicketEnabled) {
                // 跟随票据打印
                TicketReceiptJob ticketReceiptJob;
                if (useTicketItems) {
                    ticketReceiptJob = new TicketReceiptJob(ticket, ticketItems, printerUid, useTicketItems);
                } else {
                    ticketReceiptJob = new TicketReceiptJob(ticket, products, printerUid);
                }
                ticketReceiptJob.setPrintType(receiptType);
                ticketReceiptJob.setWaitFlag(receiptStatus);
                ticketReceiptJob.setMaxLineLen(printer.getMaxLineLen());
                return ticketReceiptJob.toPrintStrings(printer);
            } else {
                // 厨打
                OrderReceipt orderReceipt;
                if (useTicketItems) {
                    // useTicketItems is true here and fills OrderReceipt's forceDeliveryType
                    // parameter, so item-based kitchen receipts always print the delivery type.
                    orderReceipt = new OrderReceipt(ticket, ticketItems, printerUid, useTicketItems);
                } else {
                    orderReceipt = new OrderReceipt(ticket, products, printerUid);
                }

                orderReceipt.setReceiptType(receiptType);
                orderReceipt.setReceiptStatus(receiptStatus);
                // Each builder receives the printer's width before toPrintStrings, since the
                // builders are created fresh and do not read it from this dispatcher.
                orderReceipt.setMaxLineLen(printer.getMaxLineLen());
                return orderReceipt.toPrintStrings(printer);
            }
        } else {
            if (followQuickTicketEnabled) {
                TicketReceiptPrinter ticketReceiptPrinter;
                if (useTicketItems) {
                    ticketReceiptPrinter = new TicketReceiptPrinter(ticket, ticketItems, printerUid, useTicketItems);
                } else {
                    ticketReceiptPrinter = new TicketReceiptPrinter(ticket, products, printerUid);
                }

                ticketReceiptPrinter.setReceiptType(receiptType);
                ticketReceiptPrinter.setDineStatus(receiptStatus);
                ticketReceiptPrinter.setMaxLineLen(printer.getMaxLineLen());
                return ticketReceiptPrinter.toPrintStrings(printer);
            } else {
                TicketReceiptFormatter ticketReceiptFormatter;
                if (useTicketItems) {
                    ticketReceiptFormatter = new TicketReceiptFormatter(ticket, ticketItems, printerUid, useTicketItems);
                } else {
                    ticketReceiptFormatter = new TicketReceiptFormatter(ticket, products, printerUid);
                }

                ticketReceiptFormatter.setReceiptType(receiptType);
                ticketReceiptFormatter.setKitchenState(receiptStatus);
                ticketReceiptFormatter.setMaxLineLen(printer.getMaxLineLen());
                return ticketReceiptFormatter.toPrintStrings(printer);
            }

        }
    }


}
