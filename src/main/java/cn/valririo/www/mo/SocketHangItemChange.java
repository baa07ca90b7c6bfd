/*
 * Serializable message about one item of a hung order: it names the order and the item by long
 * uids and carries a discount, price and quantity as BigDecimal values, with no logic of its own.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SocketHangItemChange implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal discount;
    private long hangOrderItemUid;
    private long hangOrderUid;
    private BigDecimal price;
    /**
     * A BigDecimal quantity can hold fractional amounts such as 0.5; any BigDecimal left unset is
     * null, while both uids read 0.
     */
    private BigDecimal quantity;

    public SocketHangItemChange() {
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public long getHangOrderItemUid() {
        return hangOrderItemUid;
    }

    public void setHangOrderItemUid(long hangOrderItemUid) {
        this.hangOrderItemUid = hangOrderItemUid;
    }

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }
}
