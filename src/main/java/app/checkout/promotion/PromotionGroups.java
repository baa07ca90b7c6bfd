/*
 * A list of basket groups. Each BasketGroup pairs a ProductScope rule with a list of BasketItem.
 */
package app.checkout.promotion;

import cn.garravan.valririo.checkout.vo.BasketItem;

import java.util.ArrayList;
import java.util.List;

public class PromotionGroups {

    /**
     * Starts empty. getGroups returns this live list, so callers add groups to it directly.
     */
    private List<BasketGroup> groups = new ArrayList<>();

    public PromotionGroups() {
    }

    public List<BasketGroup> getGroups() {
        return this.groups;
    }

    public static class BasketGroup {

        private ProductScope rule;
        /**
         * items and rule both start null until set. getItems can therefore return null on a group
         * built with the default constructor.
         */
        private List<BasketItem> items;

        public BasketGroup() {
        }

        public List<BasketItem> getItems() {
            return this.items;
        }

        public ProductScope getRule() {
            return this.rule;
        }

        public void setItems(List<BasketItem> items) {
            this.items = items;
        }

        public void setRule(ProductScope rule) {
            this.rule = rule;
        }
    }
}
