/*
 * Serializable holder that pairs a combo group uid with the basket items in that group.
 */
package app.checkout.sale;

import cn.garravan.valririo.checkout.vo.BasketItem;

import java.io.Serializable;
import java.util.List;

/**
 * 组合套餐里的groupUid 和 商品组合
 */
public class ComboGroup implements Serializable {
    /**
     * DiscountCalculator passes this uid as the rule uid when it registers a combo expectation.
     */
    private long uid;
    private List<BasketItem> basketItems;

    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long groupUid) {
        this.uid = groupUid;
    }
}
