package cn.valririo.www.hardware.receipt;

import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.Item;

/**
 * Labels of an order on the default label printer (index 0): one label per unit of each product
 * or web-order item, from the configured label template, as KitchenReceipt lays them out. The
 * label screens check that a printer takes this template before they print.
 */
public class ReceiptLabelItem extends KitchenReceipt {

    public ReceiptLabelItem(Ticket ticket, List<Product> products, long index) {
        super(ticket, products, index);
    }

    public ReceiptLabelItem(Ticket ticket, List<Item> items, String orderNo, String orderName,
                            String orderTel, String orderAddress, String orderComment, String reservationTime, long index) {
        super(ticket, items, orderNo, orderName, orderTel, orderAddress, orderComment, reservationTime, index);
    }
}
