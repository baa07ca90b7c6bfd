package cn.valririo.www.hardware.receipt;

import java.util.List;

import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * The sales receipt of a ticket checked out from a web order, for the delivery printer: laid out
 * like every sales receipt (SalesReceiptPrinter) from the ticket's items; printType chooses the
 * receipt variant as it does there.
 */
public class TicketPrintEvent extends SalesReceiptPrinter {

    public TicketPrintEvent(Ticket ticket, List<SdkTicketItem> sdkTicketItems, int printType) {
        super(ticket, sdkTicketItems, printType, null);
    }
}
