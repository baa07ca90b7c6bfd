package cn.valririo.www.hardware.printer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.log.Logger;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.receipt.TicketPrintStrategy;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.service.hardware.HardwareService;
import cn.valririo.www.vo.SdkTicketItem;
import cn.garravan.valririo.checkout.vo.Coupon;

/**
 * Sends the kitchen tickets of a sale or a web order to the kitchen printers: one
 * TicketPrintStrategy per kitchen printer (indexes 1 to 4 and the uids of the shop's user
 * printers); a printer takes only the index it was registered for (HardwareService drops the
 * others). The main kitchen printer (index 0) gets its copy through TicketPrintJob.
 * printType -1 marks a reprint and refundFlag 1 a refund; both are logged with the job (the kitchen
 * layouts have no reprint or refund mark). The coupon of the sale is not printed on kitchen tickets.
 */
public final class TicketPrinter {

    private TicketPrinter() {
    }

    public static void print(Ticket ticket, List<?> items, int printType, int refundFlag) {
        print(ticket, items, printType, refundFlag, null);
    }

    @SuppressWarnings("unchecked")
    public static void print(Ticket ticket, List<?> items, int printType, int refundFlag, Coupon coupon) {
        if (ticket == null || items == null || items.isEmpty()) {
            return;
        }
        boolean sdkItems = items.get(0) instanceof SdkTicketItem;
        HardwareService service = HardwareService.getInstance();
        for (long index : kitchenIndexes()) {
            TicketPrintStrategy job;
            if (sdkItems) {
                job = new TicketPrintStrategy(ticket, new ArrayList<>((List<SdkTicketItem>) items), index, true);
            } else {
                job = new TicketPrintStrategy(ticket, new ArrayList<>((List<Product>) items), index);
            }
            Logger.printChunked("kitchen ticket index=" + index + " printType=" + printType + " refund=" + refundFlag);
            service.addJob(job, index);
        }
    }

    private static Set<Long> kitchenIndexes() {
        Set<Long> indexes = new LinkedHashSet<>();
        for (long i = 1; i <= 4; i++) {
            indexes.add(i);
        }
        for (LocalUserPrinter printer : RamState.localUserPrinters) {
            if (printer.getSyncUserPrinter() != null) {
                indexes.add(printer.getSyncUserPrinter().getUid());
            }
        }
        return indexes;
    }
}
