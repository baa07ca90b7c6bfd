package cn.valririo.www.hardware.printer.receipt;

import java.util.List;

import cn.valririo.www.hardware.receipt.SalesReceiptPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;

/**
 * The sales receipt when the shop chose the dot-matrix base template ("针式基础模板"): the ticket's
 * products laid out like every sales receipt (SalesReceiptPrinter, type 0), as its own job type
 * so a printer can take it separately.
 */
public class TemplateReceiptPrinter extends SalesReceiptPrinter {

    public TemplateReceiptPrinter(Ticket ticket, List<Product> products) {
        super(ticket, products, 0, null);
    }
}
