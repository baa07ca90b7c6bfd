package cn.valririo.www.hardware.receipt;

import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;

/**
 * Labels printed at checkout for a sold ticket (cup or bag labels): one label per unit of each
 * product, from the configured label template, like KitchenReceipt does for the ticket's products.
 */
public class TicketLabelItem extends KitchenReceipt {

    public TicketLabelItem(Ticket ticket, List<Product> products, long index) {
        super(ticket, products, index);
    }
}
