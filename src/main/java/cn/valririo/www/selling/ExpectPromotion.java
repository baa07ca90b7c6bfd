package cn.valririo.www.selling;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.checkout.vo.BasketItem;

/**
 * 期望的组合促销: a combo group the cashier chose (its uid) with the basket items that make it up,
 * so the discount engine is asked to match exactly that combo (as a PROMOTION_COMBO expected rule).
 */
public class ExpectPromotion implements Serializable {

    private static final long serialVersionUID = 1L;

    private long uid;
    private List<BasketItem> basketItems = new ArrayList<>();

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }
}
