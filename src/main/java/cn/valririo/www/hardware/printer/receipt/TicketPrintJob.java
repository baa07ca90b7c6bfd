package cn.valririo.www.hardware.printer.receipt;

import java.util.List;

import cn.valririo.www.hardware.receipt.TicketPrintStrategy;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;

/**
 * The kitchen ticket of a finished sale for the printer at index (0: the main kitchen printer),
 * laid out by TicketPrintStrategy. refundType tells a sale (0) from a refund (1).
 */
public class TicketPrintJob extends TicketPrintStrategy {

    private int refundType;

    public TicketPrintJob(Ticket ticket, List<Product> products, long index) {
        super(ticket, products, index);
    }

    public int getRefundType() {
        return refundType;
    }

    public void setRefundType(int refundType) {
        this.refundType = refundType;
    }
}
