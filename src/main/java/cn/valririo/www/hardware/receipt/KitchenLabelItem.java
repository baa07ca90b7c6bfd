package cn.valririo.www.hardware.receipt;

import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.Item;

/**
 * Kitchen labels for the label printer of a kitchen station: one label per portion of each
 * product of the ticket (or of the web order's items), laid out like KitchenReceipt from the
 * configured label template. Printed with the key (KitchenLabelItem, station printer uid).
 */
public class KitchenLabelItem extends KitchenReceipt {

    public KitchenLabelItem(Ticket ticket, List<Product> products, long index) {
        super(ticket, products, index);
    }

    public KitchenLabelItem(Ticket ticket, List<Item> items, String orderNo, String orderName,
                            String orderTel, String orderAddress, String orderComment, String reservationTime, long index) {
        super(ticket, items, orderNo, orderName, orderTel, orderAddress, orderComment, reservationTime, index);
    }
}
