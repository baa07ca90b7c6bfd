/*
 * A SaleContainer that collects BasketLine entries together with a count and a total amount.
 */
package app.checkout.promotion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ItemCollectionDiscount extends SaleContainer {

    private int count;
    private BigDecimal totalAmount;
    private List<BasketLine> items;


    public ItemCollectionDiscount() {
        // count starts at 0 and totalAmount at null. addItem changes neither, so both must be set
        // separately to match the list.
        this.count = 0;
        this.items = new ArrayList();
    }

    public List<BasketLine> getItems() {
        return this.items;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }


    public void setItems(List<BasketLine> items) {
        this.items = items;
    }


    public void addItem(BasketLine item) {
        // This appends to whatever list is current. After setItems, that is the caller's own list
        // object, and an unmodifiable list there would make add throw
        // UnsupportedOperationException.
        this.items.add(item);
    }

    public int getCount() {
        return this.count;
    }

    public BigDecimal getTotalAmount() {
        return this.totalAmount;
    }

}
