/*
 * Builds no lines itself and hands the work to a table receipt job. If a chit template is set for
 * this printer's width, it uses TableReceiptJob, otherwise TableReceiptJob2. Each job gets either
 * the ticket and products or the hang ticket, depending on type.
 */
package app.print.receipt;

import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import app.util.StringUtil;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;

import java.util.LinkedList;
import java.util.List;

public class TicketReceipt extends ReceiptPrinterBase {

    private Ticket ticket;
    private HangTicket hangTicket;
    private List<Product> products;
    /**
     * 1 passes ticket and products to the delegate job, and any other value passes hangTicket.
     */
    private int type = 1; // 1: ticket and products, otherwise hang ticket

    public TicketReceipt(Ticket ticket, List<Product> products) {
        this.ticket = ticket;

        // The list is rebuilt from each product's deepCopy, so adding or removing items in the
        // caller's list afterwards does not change this one.
        List<Product> productsCopy = new LinkedList<>();
        for (Product p : products) {
            productsCopy.add(p.deepCopy());
        }
        this.products = productsCopy;
        this.type = 1;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        // Printers 32 characters wide use chitTemplate, and every other width uses chitTemplate80.
        String template = printer.getMaxLineLen() == 32 ? AppSettings.chitTemplate : AppSettings.chitTemplate80;
        if (StringUtil.isNotEmpty(template)) {
            TableReceiptJob receiptJob;
            if (type == 1) {
                receiptJob = new TableReceiptJob(ticket, products);
            } else {
                receiptJob = new TableReceiptJob(hangTicket);
            }

            // The line length must be given to the job before it builds its strings.
            receiptJob.setMaxLineLen(printer.getMaxLineLen());
            return receiptJob.toPrintStrings(printer);
        } else {
            TableReceiptJob2 receiptJob2;
            if (type == 1) {
                receiptJob2 = new TableReceiptJob2(ticket, products);
            } else {
                receiptJob2 = new TableReceiptJob2(hangTicket);
            }

            receiptJob2.setMaxLineLen(printer.getMaxLineLen());
            return receiptJob2.toPrintStrings(printer);
        }
    }
}
