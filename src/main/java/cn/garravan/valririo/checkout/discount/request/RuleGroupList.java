/*
 * Pairs time restriction rules with basket items. The outer list starts empty and is filled
 * through getItems, since it has no setter. In each entry, the rule and the basket item list stay
 * null until they are set.
 */
package cn.garravan.valririo.checkout.discount.request;

import cn.garravan.valririo.checkout.vo.BasketItem;

import java.util.ArrayList;
import java.util.List;

public class RuleGroupList {
    private List<RuleGroupItem> items = new ArrayList<>();

    public List<RuleGroupItem> getItems() {
        return items;
    }

    public static class RuleGroupItem {
        private TimeRestrictionRule rule;
        private List<BasketItem> basketItems;

        public TimeRestrictionRule getRule() {
            return rule;
        }

        public void setRule(TimeRestrictionRule rule) {
            this.rule = rule;
        }

        public List<BasketItem> getBasketItems() {
            return basketItems;
        }

        public void setBasketItems(List<BasketItem> basketItems) {
            this.basketItems = basketItems;
        }
    }
}
