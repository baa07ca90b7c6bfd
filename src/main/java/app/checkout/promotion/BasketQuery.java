package app.checkout.promotion;

import cn.garravan.valririo.checkout.vo.BasketItem;

import java.util.Date;
import java.util.List;

/**
 * What the rule matcher reads of a basket: its lines, tags, creation time, the day the rules are
 * looked up for, and the rule version. Basket2 is the basket that carries them.
 */
public interface BasketQuery {

    List<BasketItem> getItems();

    List<String> getTags();

    Date getCreatedAt();

    Date getNormalizedDate();

    Integer getVersion();
}
